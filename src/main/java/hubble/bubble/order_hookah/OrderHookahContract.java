/*
 * Groups the view, presenter and model interfaces of the hookah order screen. The view shows
 * progress, errors or a success placeholder, and the presenter sends the orders with their total
 * price.
 */
package hubble.bubble.order_hookah;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.OrderHookah;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import rx.Observable;

public class OrderHookahContract {

    interface View {

        void showProgress();

        void hideProgress();

        void showError(String error);

        void showSuccessPlaceholder();

    }

    interface Presenter {

        void sendOrder(ArrayList<OrderHookah> orders, float totalPrice);

        /**
         * Gives the presenter its model, view and activity; onDestroy is its counterpart.
         */
        void onCreate(Model model, View view, Activity activity);

        void onDestroy();
    }

    interface Model {

        /**
         * Returns the server response for the total price and order data passed in as a string.
         */
        Observable<ResponseBody> getOrderHookahObservable(Context context,
                                                          float totalPrice,
                                                          String orderData);
    }
}
