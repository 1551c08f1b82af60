/*
 * Shows one place's contact screen: its phone, address, name, web link, Instagram handle, opening
 * hours for a chosen weekday, and a map pin. getInstance stores the place id in the arguments,
 * onCreateView inflates the layout into mView, and onActivityCreated loads the place from the
 * default Realm and wires every view, so it relies on both having run first. Taps open a browser,
 * Instagram, the dialer, or an order-table fragment handed to the listener set through
 * setSwitchFragmentListener. The call path has a second entry in onRequestPermissionsResult, and
 * the map is added as a child fragment and configured in onMapReady.
 */
package hubble.bubble.place_details.contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.ListableObject;
import hubble.bubble.models.Place;
import hubble.bubble.models.PlaceType;
import hubble.bubble.models.WorkTime;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.RippleEffectLinearLayout;
import hubble.bubble.widgets.listable_dialog.FontTextViewSpinner;
import hubble.bubble.widgets.slidingpanel.SlidingUpPanelLayout;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The Google API client, location and sliding-panel callbacks all have empty bodies here; only
 * onMapReady and setSwitchFragmentListener do work among the interface methods.
 */
public class ContactsFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SlidingUpPanelLayout.PanelSlideListener,
        LocationListener, SwitchableFragment {
    /**
     * Stays null until the first onMapReady; setUpMapIfNeeded tests it so the map is configured
     * only once.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private View mView;
    /**
     * Assigned in onActivityCreated; every click handler and applyWorkTime read it, so they depend
     * on that method having run.
     */
    private Place place;
    private SwitchFragmentListener switchFragmentListener;
    /**
     * Kept as a field because applyWorkTime rewrites it each time a day is picked.
     */
    private FontTextView tvWorkTime;

    /**
     * The id goes under the key "place", which getPlace reads back; getPlace dereferences
     * getArguments(), so the fragment must be created this way.
     */
    public static ContactsFragment getInstance(int placeId) {
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("place", placeId);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contacts, container, false);
        return mView;
    }

    /**
     * Substitutes a placeholder when no stored place matches, so later code calls getters without
     * null checks.
     */
    private Place getPlace() {
        Place place = getPlaceById(getArguments().getInt("place"));
        if (place == null)
            place = getFakeData();
        return place;
    }

    private Place getPlaceById(int id) {
        // Realm's findFirst returns the first Place whose "id" field equals id, or null when none
        // matches, which getPlace handles.
        return Realm.getDefaultInstance().where(Place.class).equalTo("id", id).findFirst();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded before the listeners and texts below, all of which read it.
        place = getPlace();
        RippleEffectLinearLayout reBookTable = (RippleEffectLinearLayout) mView.findViewById(R.id.re_map_place_book_table);
        RippleEffectLinearLayout llDayPicker = (RippleEffectLinearLayout) mView.findViewById(R.id.ll_day_picker);
        RippleEffectLinearLayout llCall = (RippleEffectLinearLayout) mView.findViewById(R.id.re_map_place_call);
        FontTextViewSpinner fetDaySpinner = (FontTextViewSpinner) mView.findViewById(R.id.tv_contacts_date);
        ImageButton imbBack = (ImageButton) mView.findViewById(R.id.ib_contacts_back);
        FontTextView tvContactsUrl = (FontTextView) mView.findViewById(R.id.tv_contacts_url);
        FontTextView tvPlaceTitle = (FontTextView) mView.findViewById(R.id.tv_contacts_name);
        FontTextView tvAddress = (FontTextView) mView.findViewById(R.id.tv_contacts_address);
        FontTextView tvPhone = (FontTextView) mView.findViewById(R.id.tv_contacts_phone);
        FontTextView tvInstaUrl = (FontTextView) mView.findViewById(R.id.tv_contacts_insta);
        tvWorkTime = (FontTextView) mView.findViewById(R.id.tv_work_time);
        imbBack.setOnClickListener(view -> getFragmentManager().popBackStack());
        llCall.setOnRippleCompleteListener(layout -> call());
        reBookTable.setOnRippleCompleteListener(layout -> bookATable());
        tvContactsUrl.setOnClickListener(view -> goToUrl(place.getLink()));
        tvInstaUrl.setOnClickListener(onInstagramClickListener);
        tvPhone.setText(place.getPhone());
        tvAddress.setText(place.getAddress());
        tvPlaceTitle.setText(place.getName());
        tvContactsUrl.setText(place.getLink());
        tvInstaUrl.setText(place.getInstagramUrl());
        // With an empty handle the Instagram row is hidden, so its listener is not reachable
        // without a handle to put in the URL.
        tvInstaUrl.setVisibility(TextUtils.isEmpty(place.getInstagramUrl()) ? View.GONE : View.VISIBLE);
        initListableDialog(fetDaySpinner, llDayPicker);
        installMap();
    }

    private View.OnClickListener onInstagramClickListener = (view) -> {
        Uri uri = Uri.parse("http://instagram.com/_u/" + place.getInstagramUrl());
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to the Instagram app, so an uninstalled app raises
        // ActivityNotFoundException instead of opening elsewhere.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + place.getInstagramUrl())));
        }
    };

    private void goToUrl(String url) {
        // A place without a link has nothing to open.
        if (TextUtils.isEmpty(url))
            return;
        String newUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            newUrl = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
        startActivity(browserIntent);
    }

    private void call() {
        // The request code must match the one checked in onRequestPermissionsResult, which places
        // the call once the permission is granted.
        boolean hasPermission = Utils.getPermissionInFragment(getActivity(), ContactsFragment.this, MapFragment.CALL_PERMISSION, new String[]{Manifest.permission.CALL_PHONE});
        if (hasPermission) {
            // ACTION_CALL dials with no confirmation screen, which is why CALL_PHONE is checked
            // first; the raw phone text follows "tel:".
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
            startActivity(intent);
        }
    }

    private void bookATable() {
        // getType is an int compared with the PRO enum's ordinal, so reordering PlaceType changes
        // which places may book; any other type gets a dialog instead.
        if (place.getType() == PlaceType.PRO.ordinal()) {
            OrderTableFragment orderTableFragment = OrderTableFragment.newInstance(place);
            // The order fragment receives the same listener so it can switch fragments in turn; a
            // null listener here fails at addFragment.
            orderTableFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(orderTableFragment, OrderTableFragment.class.getName());
        } else
            new AlertDialog.Builder(getContext()).setMessage(R.string.error_enable_order_table)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) ->
                            dialogInterface.cancel()
                    ).create().show();
    }

    private void initListableDialog(FontTextViewSpinner fetDaySpinner, RippleEffectLinearLayout llDayPicker) {
        // Seven labels from Monday to Sunday; a label's list position is the index applyWorkTime
        // uses into the place's work times.
        List<ListableObject> listableObjects = Arrays.asList(
                new ListableObject(getString(R.string.text_monday)),
                new ListableObject(getString(R.string.text_tuesday)),
                new ListableObject(getString(R.string.text_wednesday)),
                new ListableObject(getString(R.string.text_thursday)),
                new ListableObject(getString(R.string.text_friday)),
                new ListableObject(getString(R.string.text_saturday)),
                new ListableObject(getString(R.string.text_sunday))
        );
        // The selected position, 0 for Monday through 6 for Sunday, picks the work time.
        fetDaySpinner.setOnItemSelectedListener((item, position) -> {
            ((ListableObject) item).getLabel();
            applyWorkTime(position);
        });
        fetDaySpinner.setItems(listableObjects, false);
        llDayPicker.setOnRippleCompleteListener(layout -> fetDaySpinner.applyClick());
        // set up default values; the list starts on Monday
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 2 gives Monday 0 and
        // Saturday 5, while Sunday gives -1 and is moved to 6 to match the list's last entry.
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (today == -2)
            today = 6;
        if (today == -1)
            today = 6;
        // Shows today's label and hours as the initial state before the user picks anything.
        fetDaySpinner.setText(listableObjects.get(today).getLabel());
        applyWorkTime(today);
    }

    private void applyWorkTime(int day) {
        RealmList<WorkTime> workTimes = place.getWorkTimes();
        // Work times start with index 0 for Monday; a day without one, as for the placeholder
        // place, shows no time.
        if (workTimes == null || day >= workTimes.size()) {
            tvWorkTime.setText("");
            return;
        }
        // Safe because the check above ensures day is below the size; with four entries, Friday
        // (4) shows an empty text instead.
        WorkTime workTime = workTimes.get(day);
        // Start and end are joined with a hyphen between them.
        tvWorkTime.setText(workTime.getStartTime() + "-" + workTime.getEndTime());
    }

    private Place getFakeData() {
        // A blank Place with an empty address; its other fields keep whatever defaults the model
        // gives.
        Place place = new Place();
        place.setAddress("");
        return place;
    }

    private void installMap() {
        // A new map fragment is made each time onActivityCreated runs and is added to
        // map_container through the child fragment manager; getMapAsync later calls onMapReady on
        // this fragment.
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_container, mMapFragment, "map");
        fragmentTransaction.commit();
        mMapFragment.getMapAsync(this);
    }

    private void setUpMapIfNeeded(GoogleMap map) {
        // Only the first map delivered is taken and configured.
        if (mMap == null) {
            mMap = map;
            // Applies the map style from the raw style_json resource.
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
            if (mMap != null) {
                // Camera, controls and marker are set only when fine or coarse location is
                // granted; without either, the styled map shows with no pin and no camera move.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(false);
                    mMap.getUiSettings().setCompassEnabled(false);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    // Centers on the place's coordinates at zoom level 10.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(
                            new LatLng(place.getLatitude(), place.getLongitude()), 10)));
                    mMap.setOnMapClickListener((location) -> {
                    });
                    drawMarker(place);
                }
            }
        }
    }

    private void drawMarker(Place place) {
        // Clearing first leaves exactly one marker on the map.
        mMap.clear();
        // The 0.5, 0.5 anchor centers the pin image on the coordinates rather than using the
        // default bottom-center anchor.
        mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pinmap))
                .position(new LatLng(place.getLatitude(), place.getLongitude())).anchor(0.5f, 0.5f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request code that call() passes to Utils.getPermissionInFragment.
        if (requestCode == MapFragment.CALL_PERMISSION) {
            // A cancelled prompt delivers empty arrays, which grant nothing.
            if (permissions.length == 0)
                return;
            // Checks each returned permission on API levels above 22, where runtime permissions
            // apply, and stops at the first not granted; on older levels the loop lets the call
            // through.
            for (String per : permissions) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    if (getActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
            }
            // Reached only when every permission passed, so the call is placed here for the
            // request started by call().
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
            startActivity(intent);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Delegates so that a repeated callback does not reconfigure a map already set.
        setUpMapIfNeeded(googleMap);
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        // bookATable uses this listener to add the order-table fragment.
        this.switchFragmentListener = switchFragmentListener;
    }
}
