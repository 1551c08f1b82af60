/*
 * Backs the city-promotion contract with the app's ApiHelper, creating a new helper from the given
 * context on each call and returning its observables unchanged.
 */
package hubble.bubble.promotion.city;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;

import java.util.ArrayList;

import rx.Observable;

public class CityPromotionModelImpl implements CityPromotionContact.Model {

    @Override
    public Observable<PlacePromotionResponse> getPromotionObservable(Context context, Integer cityId) {
        // The city id is passed on as given, so it may be null.
        return new ApiHelper(context).getPlacePromotions(cityId);
    }

    @Override
    public Observable<ArrayList<City>> getCitiesObservable(Context context) {
        return new ApiHelper(context).getCities();
    }

}
