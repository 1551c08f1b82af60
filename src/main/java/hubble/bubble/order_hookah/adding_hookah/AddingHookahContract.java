/*
 * Defines the view, model and presenter roles for the add-hookah screen. The presenter fetches
 * hookah types, hookahs for a chosen type and additional services from the model as observables,
 * then hands the lists to the view. The view can show an inline progress state or a progress
 * dialog, and errors either as a placeholder with an image or as a notification.
 */
package hubble.bubble.order_hookah.adding_hookah;

import android.app.Activity;
import android.content.Context;

import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;

import java.util.ArrayList;

import rx.Observable;

public class AddingHookahContract {
    public interface View {
        void showHookahs(ArrayList<Hookah> hookahs);

        void showTypes(ArrayList<HookahType> types);

        void showData(ArrayList<AdditionalService> additionalServices);

        void hideProgress();

        /**
         * errorText is a String, while imageId is passed as an int.
         */
        void showErrorPlaceholder(String errorText, int imageId);

        void showErrorNotification(String errorText);

        void hideProgressDialog();

        void showProgressDialog();

        void showProgress();
    }

    public interface Model {
        /**
         * typeId selects which type's hookahs are loaded, taken from the types the view received.
         */
        Observable<ArrayList<Hookah>> getHookahsByType(Context context, long typeId);

        Observable<ArrayList<HookahType>> getTypesObservable(Context context);

        Observable<ArrayList<AdditionalService>> getAdditionalServices(Context context);
    }

    public interface Presenter {
        void requestTobaccos(long typeId);

        void requestTypes();

        void requestAdditionalServices();

        /**
         * Must be called before any request method so the presenter has its collaborators.
         */
        void onCreate(Model model, View view, Activity activity);

        void onDestroy();
    }
}
