/*
 * Supplies the like request for a place as an Observable built by ApiHelper from the caller's
 * context.
 */
package hubble.bubble.place_details;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.Place;

import rx.Observable;

public class PlaceDetailsModelImpl implements PlaceDetailsContract.Model {

    @Override
    public Observable<Place> getLikeObservable(Context context, int placeId) {
        return new ApiHelper(context).likePlace(placeId);
    }
}
