/*
 * Shows a map and a sliding list of places for one city, letting the user switch city, open place
 * details, call a place or book a table. onCreateView wires the views and the sliding panel.
 * onActivityCreated adds a child map fragment and, only when online, asks for the map, builds a
 * location client and fills the city picker. onMapReady checks location permission, styles the map
 * and loads places for the profile's city. requestPlaces stores results in mPlaces, and the list
 * and markers are both built from it; drawMarkers needs both mPlaces and mMap, so it runs from
 * both the map setup and the load.
 */
package hubble.bubble.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.chat.chat_cities.ChatCitiesFragment;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.Place;
import hubble.bubble.models.PlaceType;
import hubble.bubble.models.User;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.place_details.ExternalPlaceDetails;
import hubble.bubble.place_details.PlaceDetailsFragment;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.listable_dialog.FontEditTextSpinner;
import hubble.bubble.widgets.slidingpanel.SlidingUpPanelLayout;

import io.realm.Realm;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the listener for the map, the location client, the sliding panel, list rows and markers.
 * The setters for switchFragmentListener and navigationInterface must be called before any click
 * that uses them.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SlidingUpPanelLayout.PanelSlideListener, LocationListener,
        HeaderAdapter.ItemClickListener, SwitchableFragment, GoogleMap.OnMarkerClickListener {
    /**
     * Request codes passed to Utils.getPermissionInFragment; onRequestPermissionsResult uses them
     * to tell dialing apart from map setup.
     */
    public static final int CALL_PERMISSION = 232;
    public static final int MAP_PERMISSION = 233;

    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private LockableRecyclerView mListView;
    private View mTransparentView;
    private View mWhiteSpaceView;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private PlaceHolderView placeHolderView;
    private PlaceHolderView rootPlaceholder;
    private HeaderAdapter mHeaderAdapter;
    /**
     * Starts true and turns false on the first map tap; onLocationChanged only passes a location
     * on while it is true.
     */
    private boolean mIsNeedLocationUpdate = true;
    private FrameLayout rlSliderContainer;
    private FontTextView tvShowAll;
    /**
     * Null until the first non-empty load succeeds, then replaced on each later one; an empty or
     * failed load leaves the previous list in place.
     */
    private ArrayList<Place> mPlaces;
    private FontEditTextSpinner etAddress;
    private SwitchFragmentListener switchFragmentListener;
    private NavigationInterface navigationInterface;
    /**
     * Holds the last number from onCallClicked so the CALL_PERMISSION result can dial it.
     */
    private String tmpPhone;


    /**
     * Creates the fragment with no arguments; the host supplies both listeners through the
     * setters.
     */
    public static MapFragment getInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mListView = (LockableRecyclerView) rootView.findViewById(R.id.rl_list_places);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rlSliderContainer = (FrameLayout) rootView.findViewById(R.id.fl_map_slider_container);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.slidingLayout);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        int mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        // Gives the panel the list to scroll together with the map height in pixels, read from the
        // dimension resource.
        mSlidingUpPanelLayout.setScrollableView(mListView, mapHeight);
        mSlidingUpPanelLayout.setPanelSlideListener(this);

        mTransparentView = rootView.findViewById(R.id.transparent_view);
        mWhiteSpaceView = rootView.findViewById(R.id.white_space_view);
        tvShowAll = (FontTextView) rootView.findViewById(R.id.tv_map_show_all);

        // The same handler is fired by initListableDialog through callOnClick after a city is
        // picked.
        tvShowAll.setOnClickListener(view -> mSlidingUpPanelLayout.expandPane());

        etAddress = (FontEditTextSpinner) rootView.findViewById(R.id.et_map_address);
        placeHolderView = (PlaceHolderView) rootView.findViewById(R.id.fragment_map_placeholder_view);
        placeHolderView.setDataContainer(mListView);
        rootPlaceholder = (PlaceHolderView) rootView.findViewById(R.id.fragment_map_placeholder_view_root);
        rootPlaceholder.setDataContainer(rlSliderContainer);

        ImageButton imbMenu = (ImageButton) rootView.findViewById(R.id.ib_map_menu);
        imbMenu.setOnClickListener(view -> navigationInterface.openNavigationDrawer());

        ImageButton imbChat = (ImageButton) rootView.findViewById(R.id.ib_map_toolbar_chat);
        imbChat.setOnClickListener(view -> goToChat());

        // No adapter exists yet, so this only hides the transparent view and turns list scrolling
        // on.
        collapseMap();
        mSlidingUpPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the zero offset is reported only once,
                // after the first layout has sized the panel.
                mSlidingUpPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mSlidingUpPanelLayout.onPanelDragged(0);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map fragment is added even when offline, but getMapAsync is only called when online.
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_container, mMapFragment, "map");
        fragmentTransaction.commit();
        // ensure there is internet connection
        if (!Utils.isInternetAvailable(getActivity())) {
            // In this branch mGoogleApiClient stays null, which is why onStart and onStop check it
            // before use.
            rootPlaceholder.showInternetError();
        } else {
            mMapFragment.getMapAsync(this);
            mWhiteSpaceView.setVisibility(View.VISIBLE);
            // Connected in onStart and disconnected in onStop; onConnected then asks for a single
            // location fix.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            initListableDialog();
        }
    }

    /**
     * Passes both listeners to the chat screen, turns on its back button, and pushes it with its
     * class name as the tag.
     */
    private void goToChat() {
        ChatCitiesFragment chatCitiesFragment = new ChatCitiesFragment();
        chatCitiesFragment.setNavigationInterface(navigationInterface);
        chatCitiesFragment.setSwitchFragmentListener(switchFragmentListener);
        chatCitiesFragment.setShowBackBtn(true);
        switchFragmentListener.addFragment(chatCitiesFragment, ChatCitiesFragment.class.getName());
    }

    /**
     * Builds a new adapter from the current mPlaces each time, so a city change replaces the list
     * instead of updating it.
     */
    private void initPlacesList() {
        mHeaderAdapter = new HeaderAdapter(mPlaces, MapFragment.this);
        mListView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(mHeaderAdapter);
    }

    /**
     * Fetches the city's places on a new thread and handles the result on the main thread.
     * Progress shows when the request starts. A null or empty result shows an error placeholder. A
     * successful result is saved to Realm, stored in mPlaces, and then drawn.
     */
    private void requestPlaces(int cityId) {
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        Observable<ArrayList<Place>> observable = new ApiHelper(getActivity()).
                getPlaces(cityId);
        compositeSubscription.add(observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnRequest(aLong -> {
                    placeHolderView.showProgress();
                })
                .subscribe(places -> {
                    // The reply can arrive after the fragment has left its activity, when
                    // getString and getActivity have no host to use.
                    if (!isAdded()) {
                        return;
                    }
                    if (places == null || places.size() == 0) {
                        placeHolderView.showError(getString(R.string.error_map_no_any_places), R.drawable.ic_placeholder_error);
                        return;
                    }
                    Realm realm = Realm.getDefaultInstance();
                    // Realm runs these writes on its own background thread; the list is shown
                    // without waiting for them.
                    realm.executeTransactionAsync(bgRealm -> {
                        for (Place place : places) {
                            place.insertOrUpdate(bgRealm);
                        }
                    });
                    placeHolderView.hideProgress();
                    mPlaces = places;
                    showPlacesList();
                }, throwable -> {
                    throwable.printStackTrace();
                    // The stack trace is printed even when the fragment is detached; only the UI
                    // error is skipped.
                    if (!isAdded()) {
                        return;
                    }
                    DefaultErrorHandler errorHandler = new DefaultErrorHandler(getActivity());
                    String error = errorHandler.getErrorMessage(throwable);
                    placeHolderView.showError(error, R.drawable.ic_placeholder_error);
                }));
    }

    private void showPlacesList() {
        // Rebuilds the adapter, redraws markers, then animates the list in with the animator
        // resource.
        initPlacesList();
        drawMarkers();
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.sale_show_content_animator);
        animator.setTarget(mListView);
        animator.start();
    }

    /**
     * Runs its full setup on every call: style, gestures, camera and markers. It is called from
     * onMapReady when permission is already held, and from the MAP_PERMISSION result.
     */
    private void setUpMapIfNeeded() {
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
        mMap.setMyLocationEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Returns null only when no location provider is enabled; the camera then stays where it
        // is.
        LatLng update = getLastKnownLocation();
        if (update != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(update, 10.0f)));
        }
        // Any map tap stops later location fixes from being passed to moveToLocation.
        mMap.setOnMapClickListener(latLng -> {
            mIsNeedLocationUpdate = false;
        });
        // Covers the case where places loaded before the map was ready.
        drawMarkers();
    }

    /**
     * Fills the picker with the cities stored in Prefs and preselects the profile's city.
     */
    private void initListableDialog() {
        etAddress.setItems(Prefs.getCities(getActivity()), true);
        etAddress.setSelected(ProfileWrapper.getSelectedCity(getActivity()));
        etAddress.setOnItemSelectedListener((item, selectedIndex) -> {
            // A null item is ignored. Otherwise places are reloaded, the pane is expanded through
            // the show-all handler, and the city is marked selected.
            if (item != null) {
                City city = (City) item;
                requestPlaces(city.getId());
                if (mMap != null) {
                    // The target is 0.05 degrees north of the city. For a city at latitude 50.00,
                    // the camera centres on 50.05, so the city point sits below the screen centre.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(city.getLatitude() + 0.05, city.getLongitude()), 10.0f)));
                }
                tvShowAll.callOnClick();
                etAddress.setSelected(city.getId());
            }
        });
        etAddress.setOnClickListener((view) -> {
            etAddress.applyClick();
        });
    }

    public void setNavigationInterface(NavigationInterface interfaceNav) {
        navigationInterface = interfaceNav;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client exists only if the device was online when the activity was created.
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Asks for the best enabled provider with fine accuracy and returns its last fix. If that
     * provider has no fix, it returns a fixed fallback coordinate. If no provider is enabled, it
     * returns null.
     */
    private LatLng getLastKnownLocation() {
        LatLng latLng = null;
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = lm.getBestProvider(criteria, true);
        if (provider != null && getActivity() != null) {
            Location loc = lm.getLastKnownLocation(provider);
            if (loc != null) {
                latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            } else {
                latLng = new LatLng(48.4597722, 35.0483115);
            }
        }
        return latLng;
    }

    /**
     * Clears the map first so repeated calls do not stack duplicate markers. When no places are
     * loaded yet, or the map is not ready, the map is left untouched.
     */
    private void drawMarkers() {
        if (mPlaces != null && mMap != null) {
            mMap.clear();
            Marker marker;
            for (Place place : mPlaces) {
                // Type is compared against the enum's ordinal: EXTERNAL places get the grey pin
                // and all others the standard one.
                int resId = place.getType() == PlaceType.EXTERNAL.ordinal() ? R.mipmap.ic_pinmap_grey : R.mipmap.ic_pinmap;
                marker = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(resId))
                        .position(new LatLng(place.getLatitude(), place.getLongitude()))
                        .anchor(0.5f, 0.5f));
                // The place id stored here is read back by onMarkerClick and resolved through
                // getPlaceById.
                marker.setTag(place.getId());
            }
        }
    }

    /**
     * Converts the fix to LatLng; a null fix is ignored.
     */
    private void moveToLocation(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            moveToLocation(latLng);
        }
    }

    private void moveToLocation(LatLng latLng) {
    }

    /**
     * Called at creation and from onPanelExpanded: the adapter shows its spacer, the transparent
     * view is removed and the list can scroll.
     */
    private void collapseMap() {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.showSpace();
        }
        mTransparentView.setVisibility(View.GONE);
        mListView.setScrollingEnabled(true);
    }

    /**
     * Called from onPanelCollapsed: the adapter hides its spacer, the map zooms to level 10 over
     * 1000 ms, and list scrolling is locked.
     */
    private void expandMap() {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.hideSpace();
        }
        mTransparentView.setVisibility(View.INVISIBLE);
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 1000, null);
        }
        mListView.setScrollingEnabled(false);
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        // The collapsed panel leaves room for the map, and the show-all label appears with the
        // place count.
        expandMap();
        showTvShowAll();
    }

    @Override
    public void onPanelExpanded(View view) {
        // The expanded panel hides the label and unlocks the list.
        hideTvShowAll();
        collapseMap();
    }

    @Override
    public void onPanelAnchored(View view) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // With setNumUpdates(1) in onConnected, each connection delivers at most one fix here.
        if (mIsNeedLocationUpdate)
            moveToLocation(location);
    }

    /**
     * Does nothing while mPlaces is null, so the label stays hidden until places load. With 12
     * places, the text is the show-all string followed by " (12)".
     */
    private void showTvShowAll() {
        if (mPlaces != null) {
            tvShowAll.setVisibility(View.VISIBLE);
            tvShowAll.setText(getActivity().getResources().getString(R.string.map_show_all) + " (" + mPlaces.size() + ")");
            Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_scale_medium);
            tvShowAll.startAnimation(alphaAnimation);
        }
    }

    private void hideTvShowAll() {
        tvShowAll.setVisibility(View.GONE);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Requests one high-accuracy fix. The request is made only when fine or coarse location is
        // already granted; no prompt is shown from here.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setNumUpdates(1);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // >>> Google Maps

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If permission is not yet held, setup and loading wait for the MAP_PERMISSION result. A
        // missing profile gives city id 0.
        mMap = googleMap;
        boolean hasPermission = Utils.getPermissionInFragment(getActivity(), this, MAP_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        if (hasPermission) {
            setUpMapIfNeeded();
            User profile = ProfileWrapper.getMyProfile(getActivity());
            int cityId = profile != null ? profile.getCityId() : 0;
            requestPlaces(cityId);
        }
    }

    // <<< Google Maps

    // >>> HeaderAdapter.ItemClickListener

    @Override
    public void onRootClicked(Place model) {
        // External places open ExternalPlaceDetails without a listener; all other types open
        // PlaceDetailsFragment with switchFragmentListener passed on.
        if (model.getType() == PlaceType.EXTERNAL.ordinal()) {
            ExternalPlaceDetails detailsFragment = ExternalPlaceDetails.newInstance(model.getId());
            switchFragmentListener.addFragment(detailsFragment, ExternalPlaceDetails.class.getName());
        } else {
            PlaceDetailsFragment detailsFragment = PlaceDetailsFragment.newInstance(model.getId());
            detailsFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(detailsFragment, PlaceDetailsFragment.class.getName());
        }
    }

    @Override
    public void onCallClicked(String phone) {
        // kept for the permission callback, which dials after the user grants access
        tmpPhone = phone;
        // When permission is already held, it dials right away with ACTION_CALL; otherwise
        // tmpPhone is dialed from the permission result.
        boolean hasPermission = Utils.getPermissionInFragment(getActivity(), this, CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE});
        if (hasPermission) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For calls, an empty result returns early. On API levels above 22, any permission still
        // not granted also returns early; on 22 and below, the check is skipped and tmpPhone is
        // dialed. The map branch repeats onMapReady's setup and load. super runs last for every
        // code.
        if (requestCode == CALL_PERMISSION) {
            // A cancelled prompt delivers empty arrays, which grant nothing.
            if (permissions.length == 0) {
                return;
            }
            for (String per : permissions) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tmpPhone));
            startActivity(intent);
        } else if (requestCode == MAP_PERMISSION) {
            setUpMapIfNeeded();
            User profile = ProfileWrapper.getMyProfile(getActivity());
            int cityId = profile != null ? profile.getCityId() : 0;
            requestPlaces(cityId);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBookingClicked(Place place) {
        // Only PRO places open the table order screen; other types get an alert whose OK button
        // cancels it.
        if (place.getType() == PlaceType.PRO.ordinal()) {
            OrderTableFragment orderTableFragment = OrderTableFragment.newInstance(place);
            orderTableFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(orderTableFragment, OrderTableFragment.class.getName());
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.error_enable_order_table)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.cancel())
                    .create().show();
        }
    }

    @Override
    public void onHeaderClicked() {
        // Collapsing the pane gives the space back to the map.
        mSlidingUpPanelLayout.collapsePane();
    }

    // <<< HeaderAdapter.ItemClickListener


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is the Integer place id set in drawMarkers. Dispatch matches onRootClicked, and
        // returning false keeps the map's default marker handling.
        Place place = getPlaceById((Integer) marker.getTag());
        if (place != null) {
            if (place.getType() == PlaceType.EXTERNAL.ordinal()) {
                ExternalPlaceDetails detailsFragment = ExternalPlaceDetails.newInstance(place.getId());
                switchFragmentListener.addFragment(detailsFragment, ExternalPlaceDetails.class.getName());
            } else {
                PlaceDetailsFragment detailsFragment = PlaceDetailsFragment.newInstance(place.getId());
                detailsFragment.setSwitchFragmentListener(switchFragmentListener);
                switchFragmentListener.addFragment(detailsFragment, PlaceDetailsFragment.class.getName());
            }
        }
        return false;
    }

    /**
     * Scans mPlaces in order and returns the first place with a matching id, or null when none
     * matches.
     */
    private Place getPlaceById(int id) {
        Place place = null;
        for (Place item : mPlaces) {
            if (item.getId() == id) {
                place = item;
                break;
            }
        }
        return place;
    }

}
