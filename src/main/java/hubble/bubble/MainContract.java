/*
 * Groups the main screen's model, view and presenter interfaces. The presenter receives activity,
 * model and view in onCreate and turns settings changes into a profile edit through the model's
 * user observable.
 */
package hubble.bubble;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.User;

import rx.Observable;

public class MainContract {

    interface Model {

        Observable<User> getUserObservable(Context context,
                                           Integer showNotification,
                                           Integer showChatMessageNotification,
                                           Integer subscribeToNews);

    }

    interface View {
    }

    interface Presenter {

        void onCreate(Activity activity, Model model, View view);

        void onDestroy();

        void editProfile(Integer showNotification,
                         Integer showChatMessageNotification,
                         Integer subscribeToNews);
    }

}
