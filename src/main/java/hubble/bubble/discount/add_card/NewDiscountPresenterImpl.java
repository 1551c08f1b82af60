/*
 * Runs the add-card request for the view. onCreate must come first to supply model, view and
 * activity. addCard checks connectivity, strips dashes, subscribes on a new thread and reports on
 * the main thread. onDestroy cancels the request and drops the view.
 */
package hubble.bubble.discount.add_card;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.User;
import hubble.bubble.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NewDiscountPresenterImpl implements NewDiscountCardContract.Presenter {

    /**
     * Holds at most the latest add-card request, so a new request or onDestroy can cancel it.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private NewDiscountCardContract.View view;

    private Activity activity;

    private NewDiscountCardContract.Model model;

    @Override
    public void onCreate(NewDiscountCardContract.Model model, NewDiscountCardContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void addCard(String number) {

        // Without a connection the request is never built, and no progress is shown.
        if (!Utils.isInternetAvailable(activity)) {
            view.showError(activity.getString(R.string.error_no_internet_connection));
            return;
        }

        // Dashes are removed before sending, so "1234-5678" is sent as "12345678".
        number = number.replace("-", "");

        //add card
        Observable<User> userObservable = model.getUserObservable(activity, number);
        // Progress is shown when the subscriber first requests data, which happens as soon as
        // subscribe runs.
        Subscription subscription = userObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(aLong -> view.showProgress())
                .subscribe(user -> {
                    // view is null after onDestroy; this check skips results delivered before
                    // cancellation takes effect.
                    if (view != null) {

                        view.hideProgress();

                        // A null user, a null card list or an empty card list is reported as an
                        // internal error instead of a success.
                        if (user == null || user.getCards() == null || user.getCards().size() == 0)
                            view.showError(activity.getString(R.string.error_internal_error));
                        else view.showCards(user);
                    }
                }, e -> {
                    if (view != null) {
                        DefaultErrorHandler errorHandler = new DefaultErrorHandler(activity);
                        String errorMessage = errorHandler.getErrorMessage(e);
                        view.hideProgress();
                        view.showError(errorMessage);
                    }
                });

        // clear unsubscribes the previous request, so repeated taps leave only the newest request
        // running.
        compositeSubscription.clear();
        compositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // Unlike clear, unsubscribe also cancels any subscription added later, so addCard after
        // this point has no effect.
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }
}
