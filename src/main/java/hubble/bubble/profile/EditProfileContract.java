/*
 * Declares the model–view–presenter contract for the profile editing screen. The presenter is
 * bound once through onCreate with a Model, a View and an Activity, then handles saves and city
 * requests. The Model exposes RxJava Observables for those requests, and the View receives the
 * progress, city list, error and close callbacks.
 */
package hubble.bubble.profile;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.City;
import hubble.bubble.models.User;

import java.util.ArrayList;

import rx.Observable;

public class EditProfileContract {

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);
        /**
         * cityId is boxed so that it can be null; the fragment passes null when no city was
         * picked.
         */
        void saveProfile(String name, String lastName, String avatarPath, String email, Integer cityId);
        void getCities();
        void onDestroy();
    }

    interface Model {
        Observable<User> getUserObservable(Context context,
                                           String name, String lastName, String avatarPath,
                                           String email, Integer cityID);
        Observable<ArrayList<City>> getCitiesObservable(Context context);
    }

    interface View {
        void showProgress();
        void hideProgress();
        void showCities(ArrayList<City> cities);
        void showError(String error);
        void closeScreen();
    }
}
