/*
 * Fetches a card's checks through the model and passes the outcome to the view. The work runs on a
 * new thread and its result is delivered on the Android main thread. The view shows progress when
 * the subscription requests items, then gets the error placeholder for a failure or an empty list,
 * or the data otherwise. Only the latest subscription is kept, and onDestroy cancels it and drops
 * the view and model.
 */
package hubble.bubble.discount;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.Check;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter для работы DiscountFragment
 */

public class DiscountPresenterImpl implements DiscountContract.Presenter {

    //region Global variables

    private DiscountContract.Model model;
    private DiscountContract.View view;
    private Activity activity;

    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    //endregion

    //region Implemented methods

    @Override
    public void onCreate(DiscountContract.Model model, DiscountContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    /**
     * Метод возвращающий данные о покупках
     *
     * @param cardNumber - ИД карты
     */

    @Override
    public void getChecksList(String cardNumber) {
        //Проверяем подключение к интернету
        if (!Utils.isInternetAvailable(activity)) {
            // Without a connection no request is made and no progress is shown, only the internet
            // error.
            view.showInternetError();
        } else {

            //если соединение доступно, то получаем данные
            Observable<ArrayList<Check>> listObservable = model.getChecksObservable(activity, cardNumber);

            // doOnRequest fires when the subscriber first requests items, so progress appears as
            // the request starts.
            Subscription subscription = listObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgress())
                    .subscribe(checks -> {
                        // The view is null after onDestroy; the check keeps a late result from
                        // reaching a released fragment.
                        if (view != null) {
                            view.hideProgress();

                            // A null or empty list counts as no data: for example, a response with
                            // 0 checks shows "No items" with the checks placeholder instead of
                            // building the pager.
                            if (checks == null || checks.size() == 0) {
                                view.showError("No items", R.drawable.ic_placeholder_checks);
                            } else {
                                view.showData(checks);
                            }
                        }

                    }, throwable -> {
                        throwable.printStackTrace();

                        if (view != null) {
                            // The message shown comes from DefaultErrorHandler for the given
                            // throwable.
                            String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                            view.hideProgress();
                            view.showError(error, R.drawable.ic_placeholder_error);
                        }
                    });
            // clear unsubscribes any earlier request before the new one is added, so only the
            // latest call can update the view.
            compositeSubscription.clear();
            compositeSubscription.add(subscription);
        }
    }

    @Override
    public void onDestroy() {
        // After unsubscribe, RxJava cancels anything later added to this composite right away, so
        // this presenter cannot load again after onDestroy.
        compositeSubscription.unsubscribe();

        view = null;
        model = null;
    }

    //endregion
}
