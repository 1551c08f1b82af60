/*
 * Gets the chat cities for the presenter by building an ApiHelper on the given Context and
 * returning its cities Observable.
 */
package hubble.bubble.chat.chat_cities;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;

import java.util.ArrayList;

import rx.Observable;

public class ChatCitiesModelImpl implements ChatCitiesContract.Model {

    @Override
    public Observable<ArrayList<City>> getCitiesObserver(Context context) {
        return new ApiHelper(context).getCities();
    }
}
