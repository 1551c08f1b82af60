/*
 * Builds a new ApiHelper from the given context on each call and returns its order-sending
 * Observable for the price and data string.
 */
package hubble.bubble.order_hookah;

import android.content.Context;

import hubble.bubble.api.ApiHelper;

import okhttp3.ResponseBody;

import rx.Observable;

public class OrderHookahModelImpl implements OrderHookahContract.Model {

    @Override
    public Observable<ResponseBody> getOrderHookahObservable(Context context, float price, String data) {
        return new ApiHelper(context).sendOrderHookah(price, data);
    }
}
