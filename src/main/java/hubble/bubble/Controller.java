/*
 * Initializes Realm when the process starts and fetches the city list right away, storing it in
 * Prefs and in the default Realm. MainActivity calls setupRealm once a user id is known, which
 * picks that user's own database file.
 */
package hubble.bubble;

import android.app.Application;
import android.support.multidex.MultiDex;
import android.util.Log;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class Controller extends Application {

    @Override
    public void onCreate() {
        // MultiDex is installed before super.onCreate so classes from secondary dex files can load
        // before anything else runs.
        MultiDex.install(this);
        super.onCreate();
        // Realm.init must run before any RealmConfiguration or Realm instance is built, including
        // in setupRealm.
        Realm.init(this);
        performPrimaryRequests();
    }

    /**
     * The file name is per user, e.g. id 42 gives "hubble_bubble_42". On a schema change the local
     * data is deleted rather than migrated.
     */
    public void setupRealm(long id) {
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("hubble_bubble_" + String.valueOf(id))
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    public void performPrimaryRequests() {
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        Observable<ArrayList<City>> observable = new ApiHelper(getApplicationContext())
                .getCities();
        // The request runs on a new thread, and results arrive on the main thread. A null list is
        // dropped before it reaches Prefs or Realm.
        compositeSubscription.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(cities -> cities != null)
                .subscribe(cities -> {
                    Prefs.setCities(getApplicationContext(), cities);
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        // A failed copy cancels the transaction; the instance is closed either way.
                        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealmOrUpdate(cities));
                    } finally {
                        realm.close();
                    }
                }, throwable -> {
                    // A failure is only logged; nothing retries the request.
                    Log.d("performPrimaryRequests", "throwable " + throwable.getMessage());
                }));
    }
}
