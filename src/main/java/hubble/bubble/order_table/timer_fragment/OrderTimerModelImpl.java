/*
 * Supplies the presenter's order-creation stream by calling ApiHelper.createOrderTable on a new
 * ApiHelper built from the given context each time.
 */
package hubble.bubble.order_table.timer_fragment;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.OrderTable;

import rx.Observable;

public class OrderTimerModelImpl implements OrderTimerContract.Model {

    @Override
    public Observable<OrderTable> getOrderTableObservable(Context context, OrderTable orderTable) {
        return new ApiHelper(context).createOrderTable(orderTable);
    }
}
