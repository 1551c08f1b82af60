/*
 * Groups the three interfaces of the city-promotion screen: the presenter takes requests from the
 * view, the model supplies promotion and city data as Rx observables, and the view shows progress,
 * errors, the city chooser and the promotions.
 */
package hubble.bubble.promotion.city;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.City;

import java.util.ArrayList;

import rx.Observable;

public class CityPromotionContact {

    interface Presenter {

        /**
         * The fragment calls this before getPromotion and calls onDestroy when its view is
         * destroyed.
         */
        void onCreate(Model model, View viewFragment, Activity activity);

        void getPromotion(int cityId);

        void getCitiesList();

        void onDestroy();

    }

    interface Model {

        Observable<PlacePromotionResponse> getPromotionObservable(Context context, Integer cityId);

        Observable<ArrayList<City>> getCitiesObservable(Context context);

    }

    interface View {

        void showProgress();

        void hideProgress();

        void showInternetError();

        void showErrorNotification(String error);

        void showError(String error, int resourceImageId);

        void showProgressDialog();

        void hideProgressDialog();

        void showCitiesChooser(ArrayList<City> cities);

        void showPromotions(ArrayList<PlacePromotion> promotions);

    }
}
