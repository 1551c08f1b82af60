/*
 * Drives the order timer screen over the chat socket. createOrder subscribes to ChatServiceRX and
 * asks the service to open; the OPEN_CONNECTION reply triggers order creation through the model,
 * and later ORDER replies are mapped to view outcomes by status. cancelOrder sends a hashed cancel
 * message and closes the connection, and onDestroy drops the subscriptions and references and
 * closes it as well. onCreate must run first, because every path uses the stored activity.
 */
package hubble.bubble.order_table.timer_fragment;

import android.app.Activity;
import android.content.Intent;

import hubble.bubble.R;
import hubble.bubble.api.error.EditProfileErrorHandler;
import hubble.bubble.chat.ChatAction;
import hubble.bubble.chat.order_table.ChatResponse;
import hubble.bubble.chat.order_table.ChatServiceRX;
import hubble.bubble.chat.order_table.OrderResponse;
import hubble.bubble.chat.order_table.ResponseType;
import hubble.bubble.models.OrderTable;
import hubble.bubble.order_table.OrderStatus;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.SecureUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderTimerPresenterImpl implements OrderTimerContract.Presenter {


    private Activity activity;
    private OrderTimerContract.Model model;
    private OrderTimerContract.View view;
    /**
     * Holds the socket and REST subscriptions. clear keeps the container usable, while unsubscribe
     * ends it for good, and anything added after that is unsubscribed at once.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Starts as the fragment's order and is replaced by the server's copy when creation succeeds;
     * cancelOrder takes the order id from it.
     */
    private OrderTable orderTable;

    @Override
    public void onCreate(OrderTimerContract.Model model, OrderTimerContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void createOrder(OrderTable orderTable) {
        this.orderTable = orderTable;
        openSocketConnection();
    }

    @Override
    public void cancelOrder() {
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("id", orderTable.getOrderId());
            data.put("status", OrderStatus.STATUS_CANCEL_BY_USER.ordinal());
            message.put("action", "orderTable");
            message.put("from", Prefs.getMyId(activity));
            message.put("data", data);
            message.put("reqest_id", UUID.randomUUID().toString());
            // The hash covers the message as serialized before the hash field is added, so all
            // other fields must already be in place.
            message.put("hash", SecureUtils.encryptSH1(message.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unsubscribing first keeps any later socket or REST result from reaching the view while
        // the screen closes.
        compositeSubscription.unsubscribe();

        Intent intent = new Intent(activity, ChatServiceRX.class);
        intent.putExtra("serv_action", ChatAction.SEND_MESSAGE);
        intent.putExtra("message", message.toString());
        // The SEND_MESSAGE request is issued before the CLOSE request, and both go through
        // startService.
        activity.startService(intent);

        Intent closeIntent = new Intent(activity, ChatServiceRX.class);
        closeIntent.putExtra("serv_action", ChatAction.CLOSE);
        activity.startService(closeIntent);
        view.closeOrderTable();
    }

    @Override
    public void onDestroy() {
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        view = null;
        model = null;

        Intent closeIntent = new Intent(activity, ChatServiceRX.class);
        closeIntent.putExtra("serv_action", ChatAction.CLOSE);
        activity.startService(closeIntent);
    }

    private void openSocketConnection() {
        // clear, rather than unsubscribe, drops any earlier socket subscription but keeps the
        // container usable for the one added next. The observer is subscribed before the OPEN
        // request is sent.
        compositeSubscription.clear();
        compositeSubscription.add(ChatServiceRX.subscribeOnSocket(chatResponseObserver));
        Intent intent = new Intent(activity, ChatServiceRX.class);
        intent.putExtra("serv_action", ChatAction.OPEN);
        activity.startService(intent);
    }

    private void createOrder() {

        // Runs only after the socket reports OPEN_CONNECTION, so the order status replies already
        // have a listener when the order is created.
        Observable<OrderTable> orderTableObservable = model.getOrderTableObservable(activity, orderTable);

        compositeSubscription.add(orderTableObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                    if (view != null) {
                        // The server's copy replaces the local order only while a view is
                        // attached.
                        orderTable = order;
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    if (view != null) {
                        // EditProfileErrorHandler derives the error text from the throwable, and
                        // the view shows it with a retry option.
                        String error = new EditProfileErrorHandler(activity).getErrorMessage(throwable);
                        view.showError(error, true);

                    }

                }));
    }

    private void handleOrderResponse(ChatResponse chatResponse) {

        if (chatResponse.getData() == null) {
            view.showError(activity.getString(R.string.error_internal_error), true);
            return;
        }

        OrderResponse orderResponse = (OrderResponse) chatResponse.getData();
        // The status is used as an ordinal of OrderStatus. A value equal to
        // STATUS_COMPLETE.ordinal() shows success, and a number outside the enum throws.
        OrderStatus orderStatus = OrderStatus.values()[orderResponse.getStatus()];
        switch (orderStatus) {
            case STATUS_BAD_PAYMENT:
                view.showError(activity.getString(R.string.error_payment_error), true);
                break;
            case STATUS_IN_PROGRESS:
                view.openPaymentFragment(orderResponse);
                break;
            case STATUS_CANCEL_BY_ADMIN:
                view.showError(activity.getString(R.string.error_no_table), false);
                break;
            case STATUS_COMPLETE:
                view.showSuccessFragment();
                break;
            // A user cancellation needs no view call, because cancelOrder already closes the
            // screen itself.
            case STATUS_CANCEL_BY_USER:
                break;
            // Any other status is shown as an internal error with retry.
            default:
                view.showError(activity.getString(R.string.error_internal_error), true);

                break;
        }
    }

    private Observer<ChatResponse> chatResponseObserver = new Observer<ChatResponse>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // A stream error that arrives after onDestroy, when view is null, is ignored.
            if (view != null) {
                view.showError(activity.getString(R.string.error_internal_error), true);

            }
        }

        @Override
        public void onNext(ChatResponse chatResponse) {

            // The action code is used as a ResponseType ordinal; response types other than
            // OPEN_CONNECTION and ORDER are ignored.
            switch (ResponseType.values()[chatResponse.getAction()]) {
                case OPEN_CONNECTION:
                    createOrder();
                    break;
                case ORDER:
                    handleOrderResponse(chatResponse);
                    break;
            }

        }
    };

}
