/*
 * Declares the three roles of the order timer screen: a model that returns an order-creation
 * stream, a view that the presenter drives with error, payment, success and close outcomes, and a
 * presenter that the fragment feeds with lifecycle and user actions.
 */
package hubble.bubble.order_table.timer_fragment;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.chat.order_table.OrderResponse;
import hubble.bubble.models.OrderTable;

import rx.Observable;

public class OrderTimerContract {


    interface Model {
        Observable<OrderTable> getOrderTableObservable(Context context, OrderTable orderTable);
    }

    interface View {
        void showError(String message, boolean showTryBrn);

        void openPaymentFragment(OrderResponse orderResponse);

        void showSuccessFragment();

        void closeOrderTable();
    }

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);

        void createOrder(OrderTable orderTable);

        void cancelOrder();

        void onDestroy();
    }

}
