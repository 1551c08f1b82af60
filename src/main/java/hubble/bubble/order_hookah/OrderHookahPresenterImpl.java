/*
 * Turns a list of hookah order items into one JSON array, submits it through the model together
 * with the total price, and reports progress, success or failure to the view. onCreate must supply
 * the model, view and activity before sendOrder runs, because the Rx chain reads all three. The
 * work runs off the main thread and the view is updated on the main thread. onDestroy cancels any
 * pending request and clears the view, which the callbacks check before touching it.
 */
package hubble.bubble.order_hookah;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.models.OrderHookah;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderHookahPresenterImpl implements OrderHookahContract.Presenter {
    private OrderHookahContract.Model model;
    private OrderHookahContract.View view;
    private Activity activity;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();


    @Override
    public void onCreate(OrderHookahContract.Model model, OrderHookahContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void sendOrder(ArrayList<OrderHookah> orderHookahs, float totalPrice) {
        // Clearing first cancels any earlier send still in flight, so only the latest order can
        // update the view.
        compositeSubscription.clear();

        final Subscription subscription = Observable.from(orderHookahs)
                .flatMap(orderHookah -> {
                    final JSONObject item = new JSONObject();
                    try {
                        // Additional services are sent with order_type 2 and regular hookahs with
                        // 1; an item with isAdditionalService() true is sent as 2.
                        item.put("order_type", orderHookah.isAdditionalService() ? 2 : 1);
                        item.put("type", orderHookah.getType().getName());
                        item.put("tobacco", orderHookah.getHookah().getName());
                        item.put("taste", orderHookah.getTaste().getName());
                        item.put("tobacco_count", orderHookah.getTobaccoCount());
                        item.put("price", orderHookah.getPrice());

                        // Charcoal count and oven need are only sent for hookahs, so service items
                        // carry fewer fields.
                        if (!orderHookah.isAdditionalService()) {
                            item.put("charcoal_count", orderHookah.getCharcoalCount());
                            item.put("need_oven", orderHookah.isHasOven());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    return Observable.just(item);
                })
                .filter(item -> item != null)
                .toList()
                .flatMap(jsonObjects -> {
                    // toList gathers every built item into a single list, so the model is called
                    // once per order with the whole array.
                    final JSONArray array = new JSONArray(jsonObjects);
                    return Observable.just(array);
                })
                .flatMap(jsonArray -> model.getOrderHookahObservable(activity, totalPrice, jsonArray.toString()))
                .subscribeOn(Schedulers.newThread())
                .doOnRequest(aLong -> view.showProgress())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aVoid -> view != null)
                .subscribe(aVoid -> {
                            view.hideProgress();
                            view.showSuccessPlaceholder();
                        },
                        throwable -> {
                            throwable.printStackTrace();

                            if (view != null) {
                                view.hideProgress();
                                view.showError(activity.getString(R.string.error_internal_error));
                            }
                        });

        compositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // After unsubscribe the composite cancels anything added to it later, so sendOrder cannot
        // be reused after onDestroy.
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }
}
