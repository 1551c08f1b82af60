/*
 * Loads the data for the chat-city screen in two steps. requestChats first checks for a network
 * connection, then fetches cities on a new thread and handles the result on the main thread. A
 * non-empty list is kept in a field, and requestPlaces then fetches places and saves them to
 * Realm. Only after that does it show the stored cities. Progress stays visible across both
 * requests. Every callback checks that the view is still non-null, because onDestroy clears it.
 */
package hubble.bubble.chat.chat_cities;

import android.app.Activity;
import android.util.Log;

import hubble.bubble.R;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;
import hubble.bubble.models.Place;
import hubble.bubble.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatCitiesPresenterImpl implements ChatCitiesContract.Presenter {

    private ChatCitiesContract.View view;
    private ChatCitiesContract.Model model;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private Activity activity;
    /**
     * Holds the city list between the cities result and the places result, which is when it is
     * shown.
     */
    private ArrayList<City> cities;

    @Override
    public void onCreate(ChatCitiesContract.Model model, ChatCitiesContract.View view, Activity activity) {
        this.model = model;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void requestChats() {

        // With no connection, only the internet error is shown, and no request or progress starts.
        if (!Utils.isInternetAvailable(activity)) {
            view.showInternetError();
        } else {
            Observable<ArrayList<City>> observable = model.getCitiesObserver(activity);
            Subscription subscription = observable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(aLong -> view.showProgress())
                    .subscribe(loadedCities -> {
                        if (view != null) {
                            // A null or empty list counts as a failure, and it gets the same error
                            // as a thrown exception.
                            if (loadedCities == null || loadedCities.size() == 0) {
                                view.hideProgress();
                                view.showError(activity.getString(R.string.error_internal_error), R.drawable.ic_placeholder_error);
                            } else {
                                // Progress is not hidden here; requestPlaces hides it once the
                                // places are stored.
                                cities = loadedCities;
                                requestPlaces();
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (view != null) {
                            view.hideProgress();
                            view.showError(activity.getString(R.string.error_internal_error), R.drawable.ic_placeholder_error);
                        }
                    });
            // Clearing first keeps at most one city request live, so a repeated call cancels the
            // earlier one.
            compositeSubscription.clear();
            compositeSubscription.add(subscription);
        }
    }

    /**
     * The places chain is held in a local CompositeSubscription, so onDestroy does not cancel it;
     * its callbacks rely on the null view check instead.
     */
    private void requestPlaces() {

        CompositeSubscription compositeSubscription = new CompositeSubscription();

        Observable<ArrayList<Place>> observable = new ApiHelper(activity).getPlaces(null);

        compositeSubscription.add(observable

                .filter(places -> places != null)
                .map(places -> {
                    // The Realm write runs on the new thread chosen by subscribeOn. It opens and
                    // closes its own Realm instance there, because a Realm instance is bound to
                    // the thread that opened it.
                    Realm placesRealm = Realm.getDefaultInstance();
                    // copyToRealmOrUpdate inserts new places and overwrites existing ones with the
                    // same primary key.
                    placesRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(places));
                    placesRealm.close();
                    return places;

                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(places -> {
                    if (view != null) {
                        view.hideProgress();
                        view.showCities(cities);
                    }
                }, throwable -> {
                    Log.d("ChatListFragment", "requestPlaces " + throwable.getMessage());
                    throwable.printStackTrace();
                    if (view != null) {
                        view.hideProgress();
                        view.showError(activity.getString(R.string.error_internal_error), R.drawable.ic_placeholder_error);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Unsubscribing cancels the pending city request. A CompositeSubscription cannot be reused
        // after this, and anything added later is unsubscribed at once.
        compositeSubscription.unsubscribe();
        view = null;
        model = null;
    }
}
