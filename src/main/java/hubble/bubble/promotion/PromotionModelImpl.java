/*
 * Gives the presenter Rx observables for promotions and cities, each built from a new ApiHelper
 * for the given context, with cityId passed through unchanged, including null.
 */
package hubble.bubble.promotion;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;
import hubble.bubble.models.Promotion;

import java.util.ArrayList;

import rx.Observable;

public class PromotionModelImpl implements PromotionContract.PromotionModel {
    @Override
    public Observable<ArrayList<Promotion>> getPromotionObservable(Integer cityId, Context context) {
        return new ApiHelper(context).getPromotions(cityId);
    }

    @Override
    public Observable<ArrayList<City>> getCitiesObservable(Context context) {
        return new ApiHelper(context).getCities();
    }
}
