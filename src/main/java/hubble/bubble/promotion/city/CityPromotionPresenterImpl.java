/*
 * Fetches a city's promotions and the list of cities through the model's Rx observables, and
 * passes each result to the view. Each request first checks connectivity, then runs the observable
 * on a new thread and delivers results on the main thread. A progress indicator appears when the
 * subscription starts, and empty or failed results become error messages. onCreate must supply the
 * model, view and activity before either request is made. onDestroy cancels live subscriptions and
 * clears the view and model.
 */
package hubble.bubble.promotion.city;

import android.app.Activity;
import android.util.Log;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.models.City;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityPromotionPresenterImpl implements CityPromotionContact.Presenter {
    private Activity activity;
    private CityPromotionContact.View view;
    private CityPromotionContact.Model model;

    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private Subscription promotionSubscription;
    private Subscription citySubscription;

    /**
     * Holds the most recent non-empty promotion list; it is assigned only on a successful,
     * non-empty response.
     */
    private ArrayList<PlacePromotion> promotionList;

    @Override
    public void onCreate(CityPromotionContact.Model model, CityPromotionContact.View view, Activity context) {
        this.model = model;
        this.view = view;
        this.activity = context;
    }

    @Override
    public void getPromotion(int cityId) {

        // When offline, the view is told directly and no observable is created.
        if (!Utils.isInternetAvailable(activity)) {
            view.showInternetError();
            return;
        }

        Observable<PlacePromotionResponse> promotionsObserver = model.getPromotionObservable(activity, cityId);

        // doOnRequest runs when the subscriber requests items at subscription, so progress shows
        // before the network result arrives.
        promotionSubscription = promotionsObserver
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest((aLong) -> view.showProgress())
                .subscribe(
                        response -> {
                            // The view is null after onDestroy, so a late result is ignored.
                            if (view != null) {
                                // A null response, a null list or an empty list is shown as a "no
                                // promotions" error with a placeholder image, not as an empty
                                // list.
                                if (response == null || response.placePromotions == null || response.placePromotions.size() == 0) {
                                    String error = activity.getString(R.string.error_no_any_promotion_now);
                                    view.hideProgress();
                                    view.showError(error, R.drawable.ic_empty_chat_placegolder);

                                } else {
                                    promotionList = response.placePromotions;
                                    view.showPromotions(promotionList);
                                    view.hideProgress();
                                }
                            }
                        },
                        throwable -> {
                            // DefaultErrorHandler turns the throwable into a message the user can
                            // read, and progress is hidden before the error shows.
                            Log.e("getPromotion", "Unable to get promotions", throwable);
                            if (view != null) {
                                DefaultErrorHandler errorHandler = new DefaultErrorHandler(activity);
                                String error = errorHandler.getErrorMessage(throwable);
                                view.hideProgress();
                                view.showError(error, R.drawable.ic_empty_chat_placegolder);
                            }
                        }
                );

    }

    @Override
    public void getCitiesList() {
        // Unlike getPromotion, being offline here is reported as a notification with the
        // no-internet string.
        if (!Utils.isInternetAvailable(activity)) {
            String error = activity.getString(R.string.error_no_internet_connection);
            view.showErrorNotification(error);
            return;
        }
        Observable<ArrayList<City>> citiesObservable = model.getCitiesObservable(activity);
        // Uses the modal progress dialog rather than the inline progress used for promotions.
        citySubscription = citiesObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest((aLong) -> view.showProgressDialog())
                .subscribe(
                        cities -> {
                            if (view != null) {
                                // Hidden before branching so that both the empty case and the
                                // chooser dismiss the dialog.
                                view.hideProgressDialog();
                                // A null or empty city list shows a notification instead of
                                // opening the chooser.
                                if (cities == null || cities.size() == 0) {
                                    String error = activity.getString(R.string.error_no_any_city_found);
                                    view.showErrorNotification(error);
                                } else {
                                    view.showCitiesChooser(cities);
                                }

                            }
                        },
                        throwable -> {
                            Log.e("getPromotion", "Unable to get promotions", throwable);
                            if (view != null) {
                                view.hideProgressDialog();
                                DefaultErrorHandler errorHandler = new DefaultErrorHandler(activity);
                                String error = errorHandler.getErrorMessage(throwable);
                                view.showErrorNotification(error);
                            }
                        }
                );
    }

    @Override
    public void onDestroy() {
        // The checks skip subscriptions that were never created or have already finished.
        if (promotionSubscription != null && !promotionSubscription.isUnsubscribed()) {
            promotionSubscription.unsubscribe();
        }
        if (citySubscription != null && !citySubscription.isUnsubscribed()) {
            citySubscription.unsubscribe();
        }
        // Clearing the view makes any callback that still arrives a no-op through its null check.
        view = null;
        model = null;
    }
}
