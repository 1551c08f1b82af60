/*
 * Implements the main model by sending a profile edit with only the three notification flags,
 * passing null for every other editProfile argument.
 */
package hubble.bubble;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.User;

import rx.Observable;

public class MainModelImpl implements MainContract.Model {

    @Override
    public Observable<User> getUserObservable(Context context, Integer showNotification, Integer showChatMessageNotification, Integer subscribeToNews) {
        return new ApiHelper(context)
                .editProfile(null, null, null, null, null, showNotification, showChatMessageNotification, subscribeToNews, null);
    }
}
