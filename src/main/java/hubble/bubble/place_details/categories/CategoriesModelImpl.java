/*
 * Serves the presenter's category requests by creating an ApiHelper for the given context on each
 * call and returning its stream.
 */
package hubble.bubble.place_details.categories;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.Category;

import rx.Observable;

public class CategoriesModelImpl implements CategoriesContract.Model {
    @Override
    public Observable<Category> getCategory(Context context, int placeId, int type) {
        return new ApiHelper(context).getCategory(placeId, type);
    }
}
