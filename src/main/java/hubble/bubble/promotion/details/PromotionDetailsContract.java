/*
 * Defines the model-view-presenter roles for promotion details: the View renders progress, errors
 * and the subscribe button, the Presenter handles lifecycle and subscribing, and the Model
 * supplies a user observable.
 */
package hubble.bubble.promotion.details;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.User;

import rx.Observable;

public class PromotionDetailsContract {
    interface View {
        void showProgress();

        void hideProgress();

        void showError(String error);

        void hideSubscribeButton();
    }

    interface Presenter {
        void onCreate(Model model, View view, Activity context);

        void onDestroy();

        void subscribeToNews();
    }

    interface Model {
        Observable<User> getUserObservable(Context context);
    }
}
