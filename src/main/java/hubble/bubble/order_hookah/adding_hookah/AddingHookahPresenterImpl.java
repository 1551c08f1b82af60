/*
 * Loads the lists for the hookah-adding screen: hookah types, the hookahs of one type, and
 * additional services. Each request checks connectivity, then subscribes to a model observable
 * that runs on a new thread and reports on the main thread. The view shows progress while a
 * request runs, and it then gets either the non-empty list or an error. onCreate must run before
 * any request, because every request uses the activity, model and view. onDestroy cancels pending
 * subscriptions and clears the view, and the callbacks check for that before touching it.
 */
package hubble.bubble.order_hookah.adding_hookah;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddingHookahPresenterImpl implements AddingHookahContract.Presenter {

    private AddingHookahContract.Model model;
    private AddingHookahContract.View view;
    private Activity activity;

    /**
     * Holds every request's subscription so that onDestroy can cancel them all together.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(AddingHookahContract.Model model, AddingHookahContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void requestTypes() {
        // When there is no connection, nothing is subscribed and the user only sees a
        // notification.
        if (Utils.isInternetAvailable(activity)) {
            Observable<ArrayList<HookahType>> observable = model.getTypesObservable(activity);
            // subscribeOn keeps the model's work off the UI thread, and observeOn moves the
            // callbacks back to the main thread so they can update the view. doOnRequest fires
            // when the subscriber asks for items, which happens at subscription, before any result
            // arrives.
            Subscription subscription = observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgressDialog())
                    .subscribe(hookahTypes -> {
                        // onDestroy sets view to null, so this check skips UI work for a result
                        // that arrives afterwards.
                        if (view != null) {
                            view.hideProgressDialog();
                            // An empty list counts as a failure: zero types shows the
                            // internal-error message instead of an empty list.
                            if (hookahTypes != null && hookahTypes.size() != 0) {
                                view.showTypes(hookahTypes);
                            } else {
                                view.showErrorNotification(activity.getString(R.string.error_internal_error));
                            }
                        }
                    }, throwable -> {
                        if (view != null) {
                            view.hideProgressDialog();
                            view.showErrorNotification(activity.getString(R.string.error_internal_error));
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            view.showErrorNotification(activity.getString(R.string.error_no_internet_connection));
        }

    }

    @Override
    public void requestTobaccos(long typeId) {
        // Follows the same flow as requestTypes, but fetches only the hookahs of the given type
        // id. An empty result shows a literal "No items" notification.
        if (Utils.isInternetAvailable(activity)) {
            Observable<ArrayList<Hookah>> observable = model.getHookahsByType(activity, typeId);
            Subscription subscription = observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgressDialog())
                    .subscribe(hookahs -> {
                        if (view != null) {
                            view.hideProgressDialog();
                            if (hookahs != null && hookahs.size() != 0) {
                                view.showHookahs(hookahs);
                            } else {
                                view.showErrorNotification("No items");
                            }
                        }
                    }, throwable -> {
                        if (view != null) {
                            view.hideProgressDialog();
                            view.showErrorNotification(activity.getString(R.string.error_internal_error));
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            view.showErrorNotification(activity.getString(R.string.error_no_internet_connection));
        }
    }

    @Override
    public void requestAdditionalServices() {
        if (Utils.isInternetAvailable(activity)) {
            Observable<ArrayList<AdditionalService>> observable = model.getAdditionalServices(activity);
            Subscription subscription = observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgress())
                    .subscribe(additionalServices -> {
                        if (view != null) {
                            view.hideProgress();
                            if (additionalServices != null && additionalServices.size() != 0) {
                                view.showData(additionalServices);
                            } else {
                                view.showErrorPlaceholder(activity.getString(R.string.error_internal_error),
                                        R.drawable.ic_placeholder_error);
                            }
                        }
                    }, throwable -> {
                        if (view != null) {
                            view.hideProgress();
                            view.showErrorPlaceholder(activity.getString(R.string.error_internal_error),
                                    R.drawable.ic_placeholder_error);
                        }
                    });
            compositeSubscription.add(subscription);
        } else {
            // A missing connection is still reported with a notification, not the placeholder.
            view.showErrorNotification(activity.getString(R.string.error_no_internet_connection));
        }
    }

    @Override
    public void onDestroy() {
        // In RxJava 1, an unsubscribed composite immediately unsubscribes anything added later, so
        // requests made after this call never deliver results.
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }
}
