/*
 * Tests the map screen under Robolectric: places of the user's city appear as markers and list
 * rows, city picking, opening place details, calling and booking from rows, the last known
 * location, and the no-places and offline placeholders. openMap stores a signed-in user with a
 * city, grants location and call permissions, starts MainActivity and opens the map from the
 * drawer. Expected places come from the server fixture's "places" array, filtered by city in
 * places. The list has one extra item at position 0, so the place at index i is row i + 1, while
 * markers use index i in the same order.
 */
package hubble.bubble.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.chat.chat_cities.ChatCitiesFragment;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.place_details.ExternalPlaceDetails;
import hubble.bubble.place_details.PlaceDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends ServerTest {

    @Test
    public void userCityPlacesShowAsPinsAndRowsAndThePickerLoadsAnotherCity() {
        // City 1's places are expected right after the map opens.
        MapFragment map = (MapFragment) top(openMap("0502000001", 1));
        GoogleMap googleMap = googleMap(map);
        RecyclerView list = list(map);
        assertPlaces(googleMap, list, "1");

        pickCity(map, 1);
        // Waits until the markers for city 2 have replaced those for city 1.
        waitFor(() -> googleMap.getMarkers().size() == places("2").size());
        assertPlaces(googleMap, list, "2");
        // The camera target is expected 0.05 north of 50.4501, within 0.0001.
        assertEquals(50.4501 + 0.05, googleMap.getCameraPosition().target.latitude, 0.0001);
    }

    @Test
    public void rowAndPinOpenThePlaceAndRowButtonsCallBookAndChat() {
        MainActivity activity = openMap("0502000002", 1);
        MapFragment map = (MapFragment) top(activity);
        GoogleMap googleMap = googleMap(map);
        RecyclerView list = list(map);
        // Rows follow the server's order: 1 and 2 are PRO places, 3 an external one.
        row(list, 1).performClick();
        waitFor(() -> top(activity) instanceof PlaceDetailsFragment);
        assertEquals(1, top(activity).getArguments().getInt("place"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Marker index 2 is the third place, the external one with id 3.
        googleMap.clickMarker(googleMap.getMarkers().get(2));
        waitFor(() -> top(activity) instanceof ExternalPlaceDetails);
        assertEquals(3, top(activity).getArguments().getInt("place"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Row 2 is the second place, so its phone comes from index 1 of the city's places.
        row(list, 2).findViewById(R.id.item_map_place_imb_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + places("1").get(1).get("phone").getAsString(), call.getDataString());

        row(list, 1).findViewById(R.id.item_map_place_imb_booking).performClick();
        waitFor(() -> top(activity) instanceof OrderTableFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Row 3 is the external place, which offers booking only through a "not available" dialog.
        row(list, 3).findViewById(R.id.item_map_place_imb_booking).performClick();
        waitFor(() -> true);
        assertNotAvailableDialog();

        map.getView().findViewById(R.id.ib_map_toolbar_chat).performClick();
        waitFor(() -> top(activity) instanceof ChatCitiesFragment);
    }

    @Test
    public void theCameraStartsAtTheDevicesLastLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.8397);
        here.setLongitude(24.0297);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LatLng target = googleMap(top(openMap("0502000005", 1))).getCameraPosition().target;
        assertEquals(49.8397, target.latitude, 0.0001);
        assertEquals(24.0297, target.longitude, 0.0001);
    }

    @Test
    public void aCityPickedBeforeTheMapIsReadyLoadsPlaces() {
        grantPermissions();
        signedInUser("0502000006");
        MainActivity activity = startMain();
        MapFragment map = MapFragment.getInstance();
        // Shows the map as the inner screen with false as the last argument, bypassing the drawer.
        activity.getSwitchFragmentListener().switchInnerFragment(map, MapFragment.class.getName(), false);
        // The screen is built, and the map's ready callback is still queued.
        activity.getSupportFragmentManager().executePendingTransactions();
        pickCity(map, 1);
        waitFor(() -> list(map).getAdapter() != null);
        // Markers should equal the list items minus the extra item at position 0.
        assertEquals(list(map).getAdapter().getItemCount() - 1, googleMap(map).getMarkers().size());
    }

    @Test
    public void cityWithoutPlacesShowsTheNoPlacesPlaceholder() {
        // 99: a city the server has no places in.
        MapFragment map = (MapFragment) top(openMap("0502000003", 99));
        // The placeholder text is awaited because it appears only after the server answers.
        View placeholder = map.getView().findViewById(R.id.fragment_map_placeholder_view);
        waitFor(() -> hasText(placeholder, "No places found."));
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, list(map).getVisibility());
        assertEquals(0, googleMap(map).getMarkers().size());
    }

    @Test
    public void offlineMapShowsTheNoInternetPlaceholder() {
        grantPermissions();
        signedInUser("0502000004");
        MainActivity activity = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the map is opened from the drawer already offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openDrawerItem(activity, Navigation.MAP);
        View root = top(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_map_placeholder_view_root).getVisibility());
        assertTrue(hasText(root.findViewById(R.id.fragment_map_placeholder_view_root), "No internet connection."));
        // Offline, the places slider stays hidden and only the placeholder is visible.
        assertEquals(View.GONE, root.findViewById(R.id.fl_map_slider_container).getVisibility());
    }

    private static void assertPlaces(GoogleMap googleMap, RecyclerView list, String cityId) {
        List<JsonObject> places = places(cityId);
        // Waits for one list item per place plus the extra item at position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == places.size() + 1);
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(places.size(), markers.size());
        for (int i = 0; i < places.size(); i++) {
            JsonObject place = places.get(i);
            assertEquals(place.get("name").getAsString(), text(row(list, i + 1), R.id.item_map_place_tv_name));
            assertEquals(place.get("id").getAsInt(), markers.get(i).getTag());
            assertEquals(place.get("latitude").getAsFloat(), markers.get(i).getPosition().latitude, 0.0001);
            // Places of type 0 get the grey pin and every other type gets the regular pin.
            int pin = place.get("type").getAsInt() == 0 ? R.mipmap.ic_pinmap_grey : R.mipmap.ic_pinmap;
            assertEquals(pin, markers.get(i).getIconResourceId());
        }
    }

    private static void pickCity(MapFragment map, int position) {
        map.getView().findViewById(R.id.et_map_address).performClick();
        // The city dialog is read as the latest dialog shown after the address field is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView cities = (ListView) dialog.findViewById(R.id.lv_cities);
        // Builds the row view for the position straight from the adapter, clicks its radio button,
        // then confirms with OK.
        cities.getAdapter().getView(position, null, cities).findViewById(R.id.item_city_rb).performClick();
        dialog.findViewById(R.id.dialog_tv_ok).performClick();
    }

    /**
     * Keeps, in fixture order, every place whose cityId string equals the given id.
     */
    private static List<JsonObject> places(String cityId) {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement place : data().getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
                places.add(place.getAsJsonObject());
            }
        }
        return places;
    }

    private static RecyclerView list(MapFragment map) {
        return (RecyclerView) map.getView().findViewById(R.id.rl_list_places);
    }

    /**
     * Searches depth-first: true if the view is a TextView with exactly this text or any
     * descendant is; other views give false.
     */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** Signs in a user of the given city, grants location and call, and opens the map from the drawer. */
    public static MainActivity openMap(String phone, int cityId) {
        grantPermissions();
        User user = signedInUser(phone);
        user.setCityId(cityId);
        ProfileWrapper.saveMyProfile(user);
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.MAP);
        return activity;
    }

    /** The screen on top: the last one added over the content, or the content itself. */
    public static Fragment top(MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // With an empty back stack, the top screen is whatever fills the main container.
        if (fm.getBackStackEntryCount() == 0) {
            return fm.findFragmentById(R.id.activity_main_fl_fragment_container);
        }
        // Assumes each back-stack entry is named after the tag of the fragment it added.
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    public static GoogleMap googleMap(Fragment screen) {
        SupportMapFragment mapView = (SupportMapFragment) screen.getChildFragmentManager().findFragmentByTag("map");
        List<GoogleMap> ready = new ArrayList<>();
        // The map comes back through the async callback, so it is collected into a list and
        // awaited.
        mapView.getMapAsync(ready::add);
        waitFor(() -> !ready.isEmpty());
        return ready.get(0);
    }

    public static View row(RecyclerView list, int position) {
        // Scrolls first so that the position gets bound and has a view holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void assertNotAvailableDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Table booking is not available yet.", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Dismisses the dialog after the checks so it no longer stays on screen.
        dialog.dismiss();
    }
}
