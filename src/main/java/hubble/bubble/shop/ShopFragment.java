/*
 * Shows a shop screen: a two-column grid of dishes, a hideable search bar, a filter button and an
 * order-now control. onCreateView stores the inflated view in mView, and onActivityCreated then
 * builds the ShopImpl presenter and wires every widget, so that order is required. The place and
 * the dishes are fetched through ApiHelper on a new thread and delivered on the main thread, with
 * placeHolderView showing progress and errors. User actions go to the presenter with the
 * fragment's shared state: mainPlace for ordering, checkedIds for filtering, tmpSearchWidth for
 * search and mShopAdapter for text search.
 */
package hubble.bubble.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.Dish;
import hubble.bubble.models.Place;
import hubble.bubble.shop.adapters.ShopAdapter;
import hubble.bubble.shop.presenters.impl.ShopImpl;
import hubble.bubble.shop.result_act.TastesFilterActivity;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.GridSpacingDecoration;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.RippleEffectLinearLayout;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShopFragment extends Fragment implements SwitchableFragment {

    private RecyclerView rvShop;
    private ImageButton ibSearch, ibFilter;
    private NavigationInterface navigationInterface;
    private RelativeLayout rlSearch;
    private FontEditText etSearch;
    private ImageView closeSearch;
    /**
     * Width of the search bar captured on its first layout, before it is hidden; it stays 0 until
     * that layout has happened.
     */
    private int tmpSearchWidth;
    private PlaceHolderView placeHolderView;
    private ShopImpl mImplementor;
    /**
     * Created on the first non-empty dish result and reused for later loads; null until then.
     */
    private ShopAdapter mShopAdapter;
    /**
     * Set only by a successful non-null place response, so it is null until the place request
     * finishes and stays null if that request fails.
     */
    private Place mainPlace;
    /**
     * Taste ids from the last successful filter result; null until such a result arrives, and kept
     * as is when a result lacks the extra.
     */
    private ArrayList<Long> checkedIds;

    private View mView;
    /**
     * Evaluated per instance from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getCanonicalName();

    /**
     * Takes no arguments and returns a new instance on each call; all setup happens later in the
     * lifecycle.
     */
    public static ShopFragment getInstance() {
        return new ShopFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; mView is kept because initUi looks up every widget through it.
        mView = inflater.inflate(R.layout.fragment_shop, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is built before initUi because the click listeners and the text watcher
        // call it; they read the field when fired, not when registered.
        mImplementor = new ShopImpl();
        initUi();
    }

    private void initUi() {
        ImageButton imbMenu = (ImageButton) mView.findViewById(R.id.shop_imb_menu);
        imbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigationInterface must have been set through setNavigationInterface before
                // this button is tapped.
                navigationInterface.openNavigationDrawer();
            }
        });

        rvShop = (RecyclerView) mView.findViewById(R.id.rv_shop_grid);
        rvShop.setHasFixedSize(true);
        // Spacing of the decoration is computed for 2 columns, which must match the span count
        // given to the GridLayoutManager below.
        rvShop.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(
                R.dimen.shop_item_spacing), 2));
        final GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setStackFromEnd(false);
        rvShop.setLayoutManager(glm);

        RelativeLayout rlDataContainer = (RelativeLayout) mView.findViewById(R.id.fragment_shop_rl_data_container);
        placeHolderView = (PlaceHolderView)mView.findViewById(R.id.fragment_shop_place_holder_view);
        // The placeholder is bound to the data container before any request starts, since both
        // requests call placeHolderView on their first step.
        placeHolderView.setDataContainer(rlDataContainer);

        RippleEffectLinearLayout reOrderNow = (RippleEffectLinearLayout) mView.findViewById(R.id.re_order_now);
        reOrderNow.setOnRippleCompleteListener(new RippleEffectLinearLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleEffectLinearLayout rippleView) {
                // Passes mainPlace as it currently stands, so a tap before the place request
                // completes hands the presenter null.
                mImplementor.onOrderNowClick(ShopFragment.this, mainPlace);
            }
        });

        // Search is wired first, then the place and dish requests start; the two requests run
        // independently and may finish in either order.
        initSearch();
        requestMainPlace();
        requestDishes();

    }

    private void initSearch() {
        ibSearch = (ImageButton) mView.findViewById(R.id.ib_shop_toolbar_search);
        ibFilter = (ImageButton) mView.findViewById(R.id.ib_shop_toolbar_filter);

        rlSearch = (RelativeLayout) mView.findViewById(R.id.rl_shop_search);
        etSearch = (FontEditText) mView.findViewById(R.id.et_shop_search);
        closeSearch = (ImageView) mView.findViewById(R.id.iv_shop_close_search);

        // Remember the laid-out width of the search bar once, then hide it until search is opened
        rlSearch.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Read here because once the bar is GONE its width would no longer reflect the
                // laid-out size; removing the listener keeps later layouts from hiding the bar
                // again after search opens it.
                tmpSearchWidth = rlSearch.getWidth();
                rlSearch.setVisibility(View.GONE);
                rlSearch.removeOnLayoutChangeListener(this);
            }
        });

        ibFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkedIds goes to the presenter as the current selection, which is null before
                // any filter result has been received.
                mImplementor.onFilterClick(ShopFragment.this, checkedIds);
            }
        });

        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If tapped before the first layout of the bar, tmpSearchWidth is still 0.
                mImplementor.onSearchClick(rlSearch, tmpSearchWidth);
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImplementor.onSearchClose(rlSearch, etSearch);
            }
        });

        etSearch.addTextChangedListener(searchTextWatcher);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, including deletions down to an empty string; mShopAdapter is
            // still null if dishes have not loaded yet.
            mImplementor.onSearchApply(editable.toString(), mShopAdapter);
        }
    };


    private void requestDishes() {

        // The three numbers are passed straight through to ApiHelper.getDishes.
        Observable<ArrayList<Dish>> dishesObservable = new ApiHelper(getActivity()).getDishes(1, 3, 4);
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.clear();
        compositeSubscription.add(dishesObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Progress is shown when the subscriber first requests items, which
                        // happens at subscription time.
                        placeHolderView.showProgress();
                    }
                })
                .subscribe(new Action1<ArrayList<Dish>>() {
                               @Override
                               public void call(ArrayList<Dish> result) {
                                   // Results can arrive after the fragment is detached, when
                                   // getActivity() returns null; returning here avoids calling
                                   // getString on it.
                                   if (!isAdded()) {
                                       return;
                                   }

                                   // A null list and an empty list are treated alike and replace
                                   // the grid with the no-items message.
                                   if (result == null || result.size() == 0) {
                                       String error = getActivity().getString(R.string.error_no_any_item);
                                       placeHolderView.showError(error,
                                               R.drawable.ic_placeholder_error);
                                   } else {
                                       placeHolderView.hideProgress();
                                       // Reusing the adapter lets a later load replace the items in
                                       // place; it is set on the RecyclerView every time, since a
                                       // view built again on return from the back stack has none.
                                       if (mShopAdapter != null) {
                                           mShopAdapter.updateAdapter(result);
                                       } else {
                                           mShopAdapter = new ShopAdapter(result);
                                       }
                                       rvShop.setAdapter(mShopAdapter);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (!isAdded()) {
                                    return;
                                }

                                // Progress is hidden before the internal-error message is shown,
                                // so the placeholder only displays the error.
                                placeHolderView.hideProgress();
                                String error = getActivity().getString(R.string.error_internal_error);
                                placeHolderView.showError(error, R.drawable.ic_placeholder_error);
                            }
                        }));
    }

    private void requestMainPlace() {
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        Observable<Place> observable = new ApiHelper(getActivity()).getPlace(1);
        // Progress is shown immediately here and again when the subscriber requests items; hiding
        // it is left to the dish result or to an error.
        placeHolderView.showProgress();
        compositeSubscription.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Place, Boolean>() {
                    @Override
                    public Boolean call(Place place) {
                        // A null place is dropped, so the success callback never runs for it and
                        // mainPlace keeps its previous value.
                        return (place != null);
                    }
                })
                .doOnRequest(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        placeHolderView.showProgress();
                    }
                })
                .subscribe(new Action1<Place>() {
                               @Override
                               public void call(Place result) {
                                   if (!isAdded()) {
                                       return;
                                   }

                                   // Only the field is updated; the UI reads it later when order
                                   // now is triggered.
                                   mainPlace = result;
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Same detach guard as for dishes: a failed place request after
                                // detach is ignored.
                                if (!isAdded()) {
                                    return;
                                }

                                placeHolderView.hideProgress();
                                String error = getActivity().getString(R.string.error_internal_error);
                                placeHolderView.showError(error, R.drawable.ic_placeholder_error);
                                Log.d("ShopFrgment", "requestMainPlace " + throwable.getMessage());
                            }
                        }));
    }

    private ArrayList<Dish> getFakeData() {
        ArrayList<Dish> dishes = new ArrayList<>();

        for (int i = 0; i < 567; i++) {
            Dish dish = new Dish();
            dish.setId(i);
            dish.setWeight(i * 10);
            dish.setTitle("Name " + i);
            dish.setPrice(100 + i);
            dish.setImageUrl("http://images.example/media/image/logo/sample.jpg");
            dishes.add(dish);
        }
        return dishes;

    }

    public void setNavigationInterface(NavigationInterface interfaceNav) {
        navigationInterface = interfaceNav;
    }

    private SwitchFragmentListener switchFragmentListener;

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchListener) {
        switchFragmentListener = switchListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for TASTE_REQ_CODE updates the filters; the activity must be
        // started with the same code for its result to be applied.
        if (resultCode == Activity.RESULT_OK && requestCode == TastesFilterActivity.TASTE_REQ_CODE) {
            // A result with any other request code or a non-OK code leaves checkedIds unchanged.
            getFilters(data);
        }
    }

    private void getFilters(Intent data) {
        if (data.hasExtra("tasteIds")) {
            // The extra must have been stored as an ArrayList of Long; the cast is unchecked, so a
            // differently typed list would only fail where elements are later read as Long.
            checkedIds = (ArrayList<Long>) data.getSerializableExtra("tasteIds");
            Log.d(TAG, "getFilters " + checkedIds.size() + " checkedIds " + checkedIds);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code is the one declared in MapFragment; any other code is passed straight
        // to the superclass.
        if (requestCode == MapFragment.CALL_PERMISSION) {
            for (String per : permissions) {
                // On API 22 and below runtime permissions do not exist, so the condition is always
                // false and the loop never returns; on API 23 and above one denied permission of,
                // say, two requested ends the method before ordering.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (getActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
            }
            // Reached only when every requested permission is granted, repeating the order-now
            // action that asked for them with the current mainPlace.
            mImplementor.onOrderNowClick(this, mainPlace);

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
