/*
 * Defines the add-card screen's roles: the view shows progress, errors or the updated user, the
 * presenter takes a typed card number, and the model turns it into a user request.
 */
package hubble.bubble.discount.add_card;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.User;

import rx.Observable;

public class NewDiscountCardContract {

    interface View {

        void showProgress();

        void hideProgress();

        void showCards(User user);

        void showError(String error);
    }

    interface Presenter {

        void onCreate(Model model, View view, Activity activity);

        void onDestroy();

        void addCard(String number);
    }

    interface Model {

        Observable<User> getUserObservable(Context context, String cardNumber);
    }
}
