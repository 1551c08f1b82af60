/*
 * Loads the current user profile, including its cards, from the API helper as an observable for
 * the card list presenter.
 */
package hubble.bubble.discount.card_list;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.User;

import rx.Observable;

public class CardModelImpl implements CardListContract.Model {

    @Override
    public Observable<User> getUserObservable(Context context) {
        return new ApiHelper(context).getProfile();
    }
}
