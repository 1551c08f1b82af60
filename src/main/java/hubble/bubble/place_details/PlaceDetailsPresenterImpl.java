/*
 * Handles like requests for the place details view. It checks connectivity, sends the request
 * through the model on a background thread, saves the returned place in Realm and hands the
 * results to the view on the main thread. onCreate must run first to set the model, view and
 * activity, and onDestroy cancels pending requests and clears the model and view.
 */
package hubble.bubble.place_details;

import android.app.Activity;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.Place;
import hubble.bubble.utils.Utils;

import io.realm.Realm;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PlaceDetailsPresenterImpl implements PlaceDetailsContract.Presenter {

    private Activity activity;
    private PlaceDetailsContract.Model model;
    private PlaceDetailsContract.View view;
    /**
     * Holds every like subscription, so onDestroy can cancel all requests still in flight at once.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(PlaceDetailsContract.Model model,
                         PlaceDetailsContract.View view,
                         Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void setLike(int placeId, boolean isLiked) {
        // With no connection nothing is sent. The view gets an error, and then !isLiked, the state
        // from before the tap, which also enables the button again.
        if (!Utils.isInternetAvailable(activity)) {
            view.showError(activity.getString(R.string.error_no_internet_connection));
            view.changeLikeStatus(!isLiked);
        } else {
            Observable<Place> likeObservable = model.getLikeObservable(activity, placeId);
            // The network call runs on a new thread and the results come back on the main thread,
            // where the view may be touched; null places are dropped by the filter.
            compositeSubscription.add(likeObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(place -> place != null)
                    .subscribe(place -> {
                        if (view != null) {
                            // The place is saved before the view is updated, so updatePlace
                            // receives the copy stored in Realm rather than the network object.
                            Place realmPlace = savePlaceToRealm(place);
                            view.changeLikeStatus(place.getLiked());
                            view.updatePlace(realmPlace);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (view != null) {
                            // On failure the button returns to its state from before the tap, and
                            // the error text comes from DefaultErrorHandler.
                            view.changeLikeStatus(!isLiked);
                            String errorText = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                            view.showError(errorText);
                        }
                    }));
        }
    }

    private Place savePlaceToRealm(Place place) {
        Realm realm = Realm.getDefaultInstance();
        // Realm requires writes to run inside a transaction, so insertOrUpdate is wrapped in begin
        // and commit.
        realm.beginTransaction();
        Place realmPlace = place.insertOrUpdate(realm);
        realm.commitTransaction();
        return realmPlace;
    }

    @Override
    public void onDestroy() {
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed())
            compositeSubscription.unsubscribe();
        // Clearing the view makes the view != null checks drop any result that arrives after this
        // point.
        model = null;
        view = null;
    }
}
