/*
 * Declares the promotion screen's model, presenter and view contracts. The model returns Rx
 * observables of cities and of promotions for a city. The presenter is bound by onCreate and
 * released by onDestroy, and the view exposes progress, error, city-chooser and promotion-list
 * callbacks.
 */
package hubble.bubble.promotion;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.City;
import hubble.bubble.models.Promotion;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;

/**
 * Contract for promotions
 */
public class PromotionContract {
    interface PromotionModel {
        Observable<ArrayList<City>> getCitiesObservable(Context context);

        Observable<ArrayList<Promotion>> getPromotionObservable(Integer cityId, Context context);
    }

    interface PromotionPresenter {
        void onCreate(PromotionModel model, PromotionView view, Activity activity);
        void onDestroy();
        void getCitiesList();
        void getPromotion(Integer cityId);
        void openPromotionDetails(Promotion promotion);
    }

    interface PromotionView {
        void showProgressDialog();
        void hideProgressDialog();
        void showErrorNotification(String error);
        void showProgress();
        void hideProgress();
        void showInternetError();
        void showError(String error, int errorType);
        void showCitiesChooser(ArrayList<City> cities);
        /**
         * Takes an adapter type and a grouped map of the same shape that PromotionAdapter.setType
         * and swapData accept.
         */
        void showPromotions(ArrayList<Promotion> promotions, int adapterType, HashMap<Integer, ArrayList<Promotion>> promotionMap);
    }
}
