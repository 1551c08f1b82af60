/*
 * Declares the category screen's roles: a view that shows progress, errors or child categories, a
 * model that streams a category for a place id and type, and a presenter bound by onCreate before
 * requestCategory and released by onDestroy.
 */
package hubble.bubble.place_details.categories;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.Category;

import java.util.ArrayList;

import rx.Observable;

public class CategoriesContract {
    interface View {
        void showProgress();
        void hideProgress();
        void showInternetError();
        void showError(String message, int icon);
        void showCategory(ArrayList<Category> categories);
    }

    interface Model {
        Observable<Category> getCategory(Context context, int placeId, int type);
    }

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);
        void onDestroy();
        void requestCategory(int placeId, int type);
    }
}
