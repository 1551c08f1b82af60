/*
 * Runs the edit-profile screen. It checks connectivity, then asks the model for an Rx observable
 * that saves the profile or loads cities. Each request runs on a new thread, and its result
 * reaches the view on the main thread. onCreate must run first, because every other method reads
 * the model, view and activity it stores. All requests share one CompositeSubscription, which
 * onDestroy unsubscribes before nulling the view and model.
 */
package hubble.bubble.profile;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.api.error.EditProfileErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.User;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for the edit profile view.
 */
public class EditProfilePresenterImpl implements EditProfileContract.Presenter {
    private EditProfileContract.Model model;
    private EditProfileContract.View view;
    private Activity activity;
    /**
     * Holds the live requests; once onDestroy has unsubscribed it, any subscription added later is
     * unsubscribed at once.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(EditProfileContract.Model model, EditProfileContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }

    @Override
    public void saveProfile(String firstName, String lastName, String avatarPath, String email, Integer cityId) {
        // Without a connection no observable is built and the view only gets the no-internet
        // message.
        if (!Utils.isInternetAvailable(activity)) {
            view.showError(activity.getString(R.string.error_no_internet_connection));
            return;
        }
        Observable<User> observable = model.getUserObservable(activity, firstName, lastName, avatarPath, email, cityId);
        Subscription subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(aLong -> {
                    view.showProgress();
                })
                .subscribe(response -> {
                    // A null view means onDestroy already ran, so late results are dropped instead
                    // of touching the released screen.
                    if (view != null) {
                        // The returned user is stored locally before the screen closes, so later
                        // reads of the local profile see the saved values.
                        ProfileWrapper.saveMyProfile(response);
                        view.hideProgress();
                        view.closeScreen();
                        view.showError(activity.getString(R.string.profile_updated));
                    }
                }, throwable -> {
                    if (view != null) {
                        // Save failures are turned into text by the edit-profile handler, while
                        // getCities uses the default handler.
                        String error = new EditProfileErrorHandler(activity).getErrorMessage(throwable);
                        view.hideProgress();
                        view.showError(error);
                    }
                });
        // clear unsubscribes every held request, including a running cities load, so only the
        // newest save stays active; unlike unsubscribe it leaves the composite usable.
        compositeSubscription.clear();
        compositeSubscription.add(subscription);
    }

    @Override
    public void getCities() {
        if (!Utils.isInternetAvailable(activity)) {
            view.showError(activity.getString(R.string.error_no_internet_connection));
            return;
        }
        Observable<ArrayList<City>> observable = model.getCitiesObservable(activity);
        Subscription subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(aLong -> {
                    view.showProgress();
                })
                .subscribe(response -> {
                    if (view != null) {
                        view.hideProgress();
                        // A null or empty list counts as an internal error, so showCities is only
                        // called with at least one city.
                        if (response == null || response.size() == 0) {
                            view.showError(activity.getString(R.string.error_internal_error));
                        } else {
                            view.showCities(response);
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                        view.hideProgress();
                        view.showError(error);
                    }
                });
        // Added without clearing, so a cities load keeps running beside earlier ones until a save
        // clears them all.
        compositeSubscription.add(subscription);
    }
}
