/*
 * Supplies the presenter's dish list by building an ApiHelper on the given context and returning
 * its getDishes observable for the place and category.
 */
package hubble.bubble.place_details.dishes;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.Dish;

import java.util.ArrayList;

import rx.Observable;

public class DishesModelImpl implements DishesContract.Model {
    @Override
    public Observable<ArrayList<Dish>> getDishesObservable(Context context, int placeId,
                                                           int type, int categoryId) {

        return new ApiHelper(context).getDishes(placeId, null, categoryId);
    }
}
