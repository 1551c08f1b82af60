/*
 * Supplies the presenter's user request: a profile edit through ApiHelper with every argument null
 * except the eighth, which is 1.
 */
package hubble.bubble.promotion.details;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.User;

import rx.Observable;

public class PromotionDetailsModelImpl implements PromotionDetailsContract.Model
{
    @Override
    public Observable<User> getUserObservable(Context context)
    {
        return new ApiHelper(context).editProfile(null, null, null, null,
                null, null, null, 1, null);
    }
}
