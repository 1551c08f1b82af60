/*
 * Supplies the data sources for the hookah ordering presenter: hookah types, the tobaccos of one
 * type id, and the additional service prices. Each method builds a new ApiHelper for the given
 * context and returns its Observable, leaving subscription to the caller.
 */
package hubble.bubble.order_hookah.adding_hookah;

import android.content.Context;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;

import java.util.ArrayList;

import rx.Observable;

public class AddingHookahModelImpl implements AddingHookahContract.Model {
    @Override
    public Observable<ArrayList<HookahType>> getTypesObservable(Context context) {
        return (new ApiHelper(context)).getHookahTypes();
    }

    /**
     * The id is the HookahType id that the fragment takes from the type currently selected.
     */
    @Override
    public Observable<ArrayList<Hookah>> getHookahsByType(Context context, long id) {
        return (new ApiHelper(context)).getHookahByType(id);
    }

    @Override
    public Observable<ArrayList<AdditionalService>> getAdditionalServices(Context context) {
        return (new ApiHelper(context)).getAdditionalServices();
    }
}
