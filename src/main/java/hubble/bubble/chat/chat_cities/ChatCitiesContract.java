/*
 * Declares the three roles of the chat-city list. The model supplies the cities as an RxJava
 * Observable. The presenter is bound to a model, view and Activity in onCreate, then loads data
 * with requestChats. It reports back through the view's progress, error and list callbacks, and
 * onDestroy releases it.
 */
package hubble.bubble.chat.chat_cities;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.City;

import java.util.ArrayList;

import rx.Observable;

public class ChatCitiesContract {

    interface View {
        void showProgress();
        void showError(String message, int imageRes);
        void showInternetError();
        void hideProgress();
        void showCities(ArrayList<City> cities);
    }

    interface Model {
        Observable<ArrayList<City>> getCitiesObserver(Context context);
    }

    interface Presenter {
        void onCreate(Model model, View view, Activity activity);
        void requestChats();
        void onDestroy();
    }

}
