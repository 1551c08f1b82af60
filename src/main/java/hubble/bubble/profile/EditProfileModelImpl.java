/*
 * Implements the edit-profile Model by building a new ApiHelper from the given context on each
 * call. The save request passes the form values plus four nulls for the editProfile arguments this
 * screen does not supply.
 */
package hubble.bubble.profile;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.City;
import hubble.bubble.models.User;

import java.util.ArrayList;

import rx.Observable;

public class EditProfileModelImpl implements EditProfileContract.Model{

    @Override
    public Observable<User> getUserObservable(Context context,
                                              String name, String lastName, String avatarPath,
                                              String email, Integer cityID) {
        return new ApiHelper(context).editProfile(name, lastName, avatarPath,
                email, cityID, null, null, null, null);
    }

    @Override
    public Observable<ArrayList<City>> getCitiesObservable(Context context) {
        // Returns the API's city list Observable as is; the presenter subscribes to it.
        return new ApiHelper(context).getCities();
    }
}
