/*
 * Adds a card by editing the profile with only the card number set and the other eight fields
 * null, yielding the updated user.
 */
package hubble.bubble.discount.add_card;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.User;

import rx.Observable;

class NewDiscountModelImpl implements NewDiscountCardContract.Model {

    @Override
    public Observable<User> getUserObservable(Context context, String number) {
        return new ApiHelper(context).editProfile(null, null, null, null, null, null, null, null, number);
    }
}
