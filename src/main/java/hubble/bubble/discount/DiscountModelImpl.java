package hubble.bubble.discount;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.Check;

import java.util.ArrayList;

import rx.Observable;

/**
 * Модель фрагмента с информацией по скидкам
 *
 */

public class DiscountModelImpl implements DiscountContract.Model {

    /**
     * Метод возвращающий observable для получения списка покупок
     *
     * @param context - контекст активити
     * @param cardNumber - номер карты
     *
     * @return - возвращает observable со списком покупок
     */

    @Override
    public Observable<ArrayList<Check>> getChecksObservable(Context context, String cardNumber) {
        // A new ApiHelper per call, bound to the given context; the presenter subscribes on a
        // background thread.
        return new ApiHelper(context).getChecksList(cardNumber);
    }
}
