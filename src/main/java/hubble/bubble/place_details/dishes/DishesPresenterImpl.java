/*
 * Drives the dish list screen: it checks connectivity, runs the model's request off the main
 * thread and reports the outcome to the view on the main thread. onCreate must come before
 * requestDishes, because the context, model and view are all read there. The composite
 * subscription holds the current request, and onDestroy cancels it and drops the view, so late
 * results change nothing.
 */
package hubble.bubble.place_details.dishes;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.Dish;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DishesPresenterImpl implements DishesContract.Presenter {
    private DishesContract.Model model;
    private DishesContract.View view;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * The activity is used for the connectivity check, the API call, string lookup and error
     * messages.
     */
    private Activity context;

    @Override
    public void onCreate(DishesContract.Model model, DishesContract.View view,
                         Activity activity) {

        this.model = model;
        this.view = view;
        this.context = activity;
    }

    @Override
    public void requestDishes(int placeId, int type, int categoryId) {
        // When offline, no request is made and only the internet error is shown.
        if (!Utils.isInternetAvailable(context)) {
            view.showInternetError();
        } else {
            Observable<ArrayList<Dish>> dishesObservable = model
                    .getDishesObservable(context, placeId, type, categoryId);
            // Clearing first cancels an earlier request still running, so a repeat call never
            // delivers two lists.
            compositeSubscription.clear();
            // The request runs on a new thread, results arrive on the main thread, and progress
            // shows when the subscriber first requests items at subscription.
            compositeSubscription.add(dishesObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgress())
                    .subscribe(dishes -> {
                                if (view != null) {
                                    // A null or empty list shows the no-items message as an error
                                    // instead of an empty grid.
                                    if (dishes == null || dishes.size() == 0) {
                                        String error = context.getString(R.string.error_no_any_item);
                                        view.showError(error, R.drawable.ic_placeholder_error);
                                    } else {
                                        // Progress is hidden only after the dishes have been
                                        // handed to the view.
                                        view.showDishes(dishes);
                                        view.hideProgress();
                                    }
                                }
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                if (view != null) {
                                    // DefaultErrorHandler turns the throwable into the message the
                                    // view shows.
                                    String error = new DefaultErrorHandler(context)
                                            .getErrorMessage(throwable);
                                    view.showError(error, R.drawable.ic_placeholder_error);
                                }
                            }));
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a pending request, and clearing the view below makes any callback
        // that still runs skip its view updates.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        view = null;
        model = null;
    }
}
