/*
 * Defines the card list screen's roles: the view shows progress, a profile or an error with an
 * icon, the presenter loads cards, and the model supplies the user request.
 */
package hubble.bubble.discount.card_list;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.User;

import rx.Observable;

public class CardListContract {

    interface View {

        void showProgress();

        void hideProgress();

        void showData(User profile);

        void showError(String error, int icon);

        void showNewCardFragment();
    }

    interface Presenter {

        void onCreate(Model model, View view, Activity activity);

        void onDestroy();

        void getCards();
    }

    interface Model {

        Observable<User> getUserObservable(Context context);
    }
}
