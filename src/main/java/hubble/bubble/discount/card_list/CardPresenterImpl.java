/*
 * Loads the user's profile and has the view show the discount cards in it or an error placeholder.
 * onCreate must supply the model, view and activity first. getCards then either uses the locally
 * stored profile when offline, or fetches a fresh one through the model, stores it and passes the
 * stored copy to showUserCards. onDestroy unsubscribes the pending fetch and drops the view and
 * model.
 */
package hubble.bubble.discount.card_list;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CardPresenterImpl implements CardListContract.Presenter {
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private CardListContract.Model model;
    private CardListContract.View view;
    private Activity activity;

    @Override
    public void onCreate(CardListContract.Model model, CardListContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void getCards() {
        // Offline, the stored profile stands in for the network: with none stored the
        // no-connection placeholder is shown, otherwise that profile's cards are shown.
        if (!Utils.isInternetAvailable(activity)) {
            User user = ProfileWrapper.getMyProfile(activity);
            if (user == null)
                view.showError(activity.getString(R.string.error_no_internet_connection), R.drawable.ic_placeholder_no_internet);
            else
                showUserCards(user);
            return;
        }

        Observable<User> userObservable = model.getUserObservable(activity);
        // The model's observable is subscribed on a new thread, while map and the subscriber run
        // on the main thread after observeOn; progress is shown when the subscriber first requests
        // items.
        Subscription subscription = userObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(requested -> view.showProgress())
                .map(user -> {
                    // store the fresh profile and read back the saved copy
                    ProfileWrapper.saveMyProfile(user);
                    return ProfileWrapper.getMyProfile(activity);
                })
                .subscribe(user -> {
                            // The view check covers a result that arrives after onDestroy has
                            // cleared the view.
                            if (view != null) showUserCards(user);
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            if (view != null) {
                                String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                                view.hideProgress();
                                view.showError(error, R.drawable.ic_placeholder_error);
                            }
                        });
        // Clearing first unsubscribes an earlier fetch that is still running, so only the latest
        // call's result is delivered.
        compositeSubscription.clear();
        compositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }

    /**
     * hideProgress runs first, then exactly one outcome follows: a null user gives the
     * internal-error placeholder, a null or empty card list gives the no-cards placeholder, and
     * anything else goes to showData.
     */
    private void showUserCards(User user) {
        view.hideProgress();
        if (user == null)
            view.showError(activity.getString(R.string.error_internal_error), R.drawable.ic_placeholder_error);
        else if (user.getCards() == null || user.getCards().size() == 0)
            view.showError(activity.getString(R.string.error_no_any_card), R.drawable.ic_placeholder_discount);
        else
            view.showData(user);
    }
}
