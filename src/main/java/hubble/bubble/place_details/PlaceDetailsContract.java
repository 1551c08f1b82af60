/*
 * Declares the presenter, model and view roles of the place-details screen: the presenter is bound
 * to a model, view and activity in onCreate and sets likes, and the model supplies an Observable
 * of the updated Place.
 */
package hubble.bubble.place_details;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.Place;

import rx.Observable;

public class PlaceDetailsContract {

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);

        void onDestroy();

        void setLike(int placeId, boolean isLike);
    }

    interface Model {
        Observable<Place> getLikeObservable(Context context, int placeId);
    }

    interface View {

        void updatePlace(Place place);

        void changeLikeStatus(boolean isLiked);

        void showError(String message);

    }
}
