/*
 * Declares the three roles of the dish list screen: a Model returning an observable dish list, a
 * View showing progress, errors or dishes, and a Presenter bound through onCreate, asked through
 * requestDishes, then released by onDestroy.
 */
package hubble.bubble.place_details.dishes;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.Dish;

import java.util.ArrayList;

import rx.Observable;

public class DishesContract {
    interface Model {
        Observable<ArrayList<Dish>> getDishesObservable(Context context, int placeId, int
                type, int categoryId);
    }

    interface View {
        void showProgress();

        void hideProgress();

        void showError(String message, int placeholderRes);

        void showInternetError();

        void showDishes(final ArrayList<Dish> dishesList);
    }

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);

        void requestDishes(int placeId, int type, int categoryId);

        void onDestroy();
    }
}
