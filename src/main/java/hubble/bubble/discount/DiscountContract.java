/*
 * Ties the discount screen's presenter, view and model together as three interfaces. The presenter
 * is bound to its model, view and activity first, then asked for checks by card number. It reports
 * back through the view's progress, error and data calls, and it is released by onDestroy.
 */
package hubble.bubble.discount;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.Check;

import java.util.ArrayList;

import rx.Observable;

/**
 * Контракт распределения действий и последовательности действий при работе с DiscountFragment
 */

public class DiscountContract {

    interface Presenter{

        /**
         * Must come before getChecksList, which reads the model, view and activity stored here.
         */
        void onCreate(Model model, View view, Activity activity);

        void getChecksList(String cardNumber);

        void onDestroy();
    }

    interface View{

        void showProgress();

        void hideProgress();

        void showInternetError();

        void showError(String error, int placeholderDrawableId);

        void showData(ArrayList<Check> checks);
    }

    interface Model{

        Observable<ArrayList<Check>> getChecksObservable(Context context, String cardNumber);
    }
}
