/*
 * Loads promotions for an Android screen and hands them to a view, sorted and grouped.
 * getPromotion checks connectivity and that cities exist in the default Realm; if none exist,
 * getCitiesForPromotions downloads and stores them, then calls getPromotion again. Promotions
 * arrive from the model on a new thread, pass through sortList there, and reach the view on the
 * main thread. onCreate must run first, since it sets the model, view, activity and maps;
 * onDestroy cancels both subscriptions and nulls the view, which every result callback checks.
 */
package hubble.bubble.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import hubble.bubble.R;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.details.PromotionDetailsActivity;
import hubble.bubble.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionPresenterImpl implements PromotionContract.PromotionPresenter
{
	private PromotionContract.PromotionModel promotionModel;
	private PromotionContract.PromotionView view;

	private Activity activity;

	private Subscription promotionSubscription;
	private Subscription citySubscription;

	/**
	 * Last list shown to the view; openPromotionDetails looks positions up in it, and it stays
	 * unset until a non-empty result arrives.
	 */
	private ArrayList<Promotion> promotions;

	/**
	 * Promotions keyed by city id, rebuilt by sortList when no city id is given.
	 */
	private HashMap<Integer, ArrayList<Promotion>> citiesPromotions;
	/**
	 * Promotions keyed by place id, rebuilt by sortList when a city id is given.
	 */
	private HashMap<Integer, ArrayList<Promotion>> placesPromotions;

	@Override
	public void onCreate(PromotionContract.PromotionModel model, PromotionContract.PromotionView displayView, Activity featureActivity)
	{
		promotionModel = model;
		view = displayView;
		activity = featureActivity;

		citiesPromotions = new HashMap<>();
		placesPromotions = new HashMap<>();
	}

	@Override
	public void getPromotion(final Integer promotionCityId)
	{
		if(!Utils.isInternetAvailable(activity))
		{
			view.showInternetError();
		}
		else
		{
			Realm realm = Realm.getDefaultInstance();
			RealmResults<City> citiesResult = realm.where(City.class).findAll();

			if(citiesResult == null || citiesResult.size() == 0)
			{
				// Cities must be stored locally before promotions can be loaded
				getCitiesForPromotions(promotionCityId);
			}
			else
			{
				// Cancels any earlier promotion request so only the latest one can update the
				// view.
				if(promotionSubscription != null && !promotionSubscription.isUnsubscribed())
				{
					promotionSubscription.unsubscribe();
				}

				Observable<ArrayList<Promotion>> promotionsObserver = promotionModel.getPromotionObservable(promotionCityId, activity);

				// Because sortList runs inside map, sorting and grouping happen on the background
				// thread; doOnRequest shows progress when the subscriber first requests data.
				promotionSubscription = promotionsObserver.map(promotionList -> sortList(promotionList, promotionCityId)).subscribeOn(Schedulers.newThread()).observeOn(
						AndroidSchedulers.mainThread()).doOnRequest(aLong -> view.showProgress()).subscribe(promotions -> {
					// The view is null after onDestroy, so results arriving later are dropped.
					if(view != null)
					{
						if(promotions == null || promotions.size() == 0)
						{
							String error = activity.getString(R.string.error_no_any_promotion_now);
							view.hideProgress();
							view.showError(error, R.drawable.ic_placeholder_hookah);
						}
						else
						{
							this.promotions = promotions;

							// A null city id sends mode 0 with the city grouping; any city id
							// sends mode 1 with the place grouping.
							view.showPromotions(promotions, promotionCityId == null ? 0 : 1, promotionCityId == null ? citiesPromotions : placesPromotions);
							view.hideProgress();
						}
					}
				}, throwable -> {
					Log.e("GetPromotion", "Unable to get promotions", throwable);

					if(view != null)
					{
						String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
						view.hideProgress();
						view.showError(error, R.drawable.ic_placeholder_error);
					}
				});
			}
		}
	}

	/**
	 * Sorts the given list in place, returns that same list, and replaces one of the two grouping
	 * maps as a side effect.
	 */
	private ArrayList<Promotion> sortList(ArrayList<Promotion> promotions, Integer promotionCityId)
	{
		if(promotionCityId == null)
		{
			long cityId = ProfileWrapper.getSelectedCity(activity);

			// Reversing after the sort hands the view the comparator's order backwards.
			Collections.sort(promotions, new PromotionComparator(cityId));

			Collections.reverse(promotions);

			// Starting at -1 makes the first promotion open a new group unless its city id is -1.
			int currentCityId = -1;
			ArrayList<Promotion> currentList = null;

			citiesPromotions = new HashMap<>();

			// Group consecutive promotions of the sorted list by city
			for(Promotion promotion : promotions)
			{
				if(currentCityId != promotion.getCityId())
				{
					if(currentList != null)
					{
						// Only consecutive equal ids form a group: ids 5, 5, 3 give {5: two items,
						// 3: one item}, while 5, 3, 5 lets put replace the first group of 5 with
						// the last.
						citiesPromotions.put(currentCityId, currentList);
					}

					currentList = new ArrayList<>();
					currentCityId = promotion.getCityId();
				}

				if(currentList != null)
				{
					currentList.add(promotion);
				}
			}

			// Stores the final run, which the loop never flushes; an empty list leaves the map
			// empty.
			if(currentList != null)
			{
				citiesPromotions.put(currentCityId, currentList);
			}
		}
		else
		{
			Collections.sort(promotions, new PlacePromotionComparator());
			Collections.reverse(promotions);

			int currentPlaceId = -1;
			ArrayList<Promotion> currentList = null;

			placesPromotions = new HashMap<>();
			// Group consecutive promotions of the sorted list by place
			for(Promotion promotion : promotions)
			{
				// Same grouping as above, keyed by each promotion's place id.
				if(currentPlaceId != promotion.getPlace().getId())
				{
					if(currentList != null)
					{
						placesPromotions.put(currentPlaceId, currentList);
					}

					currentList = new ArrayList<>();
					currentPlaceId = promotion.getPlace().getId();
				}

				if(currentList != null)
				{
					currentList.add(promotion);
				}
			}

			if(currentList != null)
			{
				placesPromotions.put(currentPlaceId, currentList);
			}
		}
		return promotions;
	}

	@Override
	public void openPromotionDetails(Promotion promotion)
	{
		// Uses the list from the last successful load; a promotion not in it gives -1 and nothing
		// opens.
		final int promotionPosition = promotions.indexOf(promotion);

		if(promotionPosition != -1)
		{
			Intent intent = new Intent(activity, PromotionDetailsActivity.class);
			// Passes the whole sorted list together with the tapped item's index.
			intent.putExtra("promotions", promotions);
			intent.putExtra("position", promotionPosition);

			activity.startActivity(intent);
		}
	}

	@Override
	public void getCitiesList()
	{
		// Unlike getPromotion, failures here surface as notifications and progress uses a dialog.
		if(!Utils.isInternetAvailable(activity))
		{
			String error = activity.getString(R.string.error_no_internet_connection);
			view.showErrorNotification(error);
		}
		else
		{
			if(citySubscription != null && !citySubscription.isUnsubscribed())
			{
				citySubscription.unsubscribe();
			}

			Observable<ArrayList<City>> citiesObservable = promotionModel.getCitiesObservable(activity);

			citySubscription = citiesObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnRequest(
					aLong -> view.showProgressDialog()).subscribe(cities -> {
				if(view != null)
				{
					// The dialog is hidden before either outcome is shown.
					view.hideProgressDialog();
					if(cities == null || cities.size() == 0)
					{
						String error = activity.getString(R.string.error_no_any_city_found);
						view.showErrorNotification(error);
					}
					else
					{
						view.showCitiesChooser(cities);
					}
				}
			}, throwable -> {
				Log.e("GetCities", "Unable to get promotions", throwable);

				if(view != null)
				{
					String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
					view.hideProgressDialog();
					view.showErrorNotification(error);
				}
			});
		}
	}

	/**
	 * Receives the same city id getPromotion was called with and hands it back after storing
	 * cities.
	 */
	private void getCitiesForPromotions(final Integer id)
	{
		if(citySubscription != null && !citySubscription.isUnsubscribed())
		{
			citySubscription.unsubscribe();
		}

		Observable<ArrayList<City>> citiesObservable = promotionModel.getCitiesObservable(activity);

		// On success with cities, progress is left visible; the promotion request that follows
		// hides it.
		citySubscription = citiesObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnRequest(aLong -> view.showProgress()).subscribe(
				cities -> {
					if(view != null)
					{
						if(cities == null || cities.size() == 0)
						{
							String error = activity.getString(R.string.error_internal_error);
							view.showError(error, R.drawable.ic_placeholder_error);
						}
						else
						{
							Realm secondRealm = Realm.getDefaultInstance();
							// copyToRealmOrUpdate updates cities already stored instead of adding
							// duplicates; with a non-empty table stored, the repeated getPromotion
							// call goes on to load promotions instead of fetching cities again.
							secondRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(cities));
							getPromotion(id);
						}
					}
				}, throwable -> {
					Log.e("GetCities", "Unable to get promotions", throwable);

					if(view != null)
					{
						String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
						view.hideProgress();
						view.showError(error, R.drawable.ic_placeholder_error);
					}
				});
	}

	@Override
	public void onDestroy()
	{
		if(promotionSubscription != null && !promotionSubscription.isUnsubscribed())
		{
			promotionSubscription.unsubscribe();
		}

		if(citySubscription != null && !citySubscription.isUnsubscribed())
		{
			citySubscription.unsubscribe();
		}

		// Clearing the view makes callbacks still in flight skip their UI updates.
		promotionModel = null;
		view = null;
	}
}
