/*
 * Drives the app's place-details screens end to end under Robolectric and checks them against the
 * JSON that the ServerTest base returns from data(). Most tests sign in through openMap with a
 * phone number of their own. They then tap a list row or a map marker to reach a details screen,
 * and compare the texts, adapter counts and started intents with the matching entries found by
 * place and root. openUnstored instead pushes a screen built for id 99 straight onto the main
 * activity, so the screens are checked with no stored place behind them. Screens are entered and
 * left through the fragment back stack, so each pop must match a screen pushed before it.
 */
package hubble.bubble.place_details;

import static hubble.bubble.map.MapTest.assertNotAvailableDialog;
import static hubble.bubble.map.MapTest.googleMap;
import static hubble.bubble.map.MapTest.hasText;
import static hubble.bubble.map.MapTest.openMap;
import static hubble.bubble.map.MapTest.row;
import static hubble.bubble.map.MapTest.text;
import static hubble.bubble.map.MapTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.Category;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.place_details.categories.CategoriesFragment;
import hubble.bubble.place_details.contacts.ContactsFragment;
import hubble.bubble.place_details.dishes.DishesListFragment;
import hubble.bubble.place_details.dishes.details.DishesDetailsFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest extends ServerTest {

    @Test
    public void proPlaceShowsBannerCallsAndBooksWhileAPartnerPlaceCannotBook() {
        // Kyiv: row 1 is a PRO place, row 2 a partner one.
        MainActivity activity = openMap("0502000101", 2);
        // Row 1 is expected to show place 4 of data().
        View view = openRow(activity, 1).getView();
        JsonObject place = place(4);
        assertEquals(place.get("name").getAsString(), text(view, R.id.fragment_place_details_tv_title));
        assertEquals(place.get("name").getAsString(), text(view, R.id.fragment_place_details_tv_title2));
        // A place nobody has liked shows a like count of "0".
        assertEquals("0", text(view, R.id.fragment_place_details_tv_like_count));
        ViewPager banner = (ViewPager) view.findViewById(R.id.fragment_place_details_vp_cover);
        // The photos with a copy of the last one before them and of the first one after them.
        assertEquals(place.getAsJsonArray("gallery").size() + 2, banner.getAdapter().getCount());
        // Item 1 is the first real photo, since item 0 is the leading copy of the last one.
        assertEquals(1, banner.getCurrentItem());

        view.findViewById(R.id.fragment_place_details_imb_phone).performClick();
        waitFor(() -> true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // ACTION_CALL places the call directly, and its data is the place's phone number behind a
        // tel: prefix.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + place.get("phone").getAsString(), call.getDataString());

        view.findViewById(R.id.fragment_place_details_re_book_table).performClick();
        waitFor(() -> top(activity) instanceof OrderTableFragment);
        // The first pop leaves the order screen and the second leaves the details screen, so the
        // place list is on top again when openRow looks for it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Row 2, the partner place, answers a tap on the book button with the not-available dialog
        // and pushes no order screen.
        openRow(activity, 2).getView().findViewById(R.id.fragment_place_details_re_book_table).performClick();
        // The condition is already true, because no screen change follows that could be polled;
        // the dialog is checked right after.
        waitFor(() -> true);
        assertNotAvailableDialog();
    }

    @Test
    public void likeTogglesOnTheServerBothWaysAndRevertsOffline() {
        MainActivity activity = openMap("0502000102", 1);
        View view = openRow(activity, 1).getView();
        View like = view.findViewById(R.id.fragment_place_details_imb_like);

        // The test treats an enabled button as a finished request, so the selection and the count
        // are read only after the button is enabled again.
        like.performClick();
        waitFor(like::isEnabled);
        assertTrue(like.isSelected());
        assertEquals("1", text(view, R.id.fragment_place_details_tv_like_count));
        like.performClick();
        waitFor(like::isEnabled);
        assertFalse(like.isSelected());
        assertEquals("0", text(view, R.id.fragment_place_details_tv_like_count));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must leave the button unselected and usable, and the
        // error container shows the offline message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        like.performClick();
        waitFor(() -> true);
        assertFalse(like.isSelected());
        assertTrue(like.isEnabled());
        assertTrue(hasText(view.findViewById(R.id.fragment_place_details_error_container), "No internet connection."));
    }

    @Test
    public void barMenuAndHookahOpenTheirCategoriesAndADishOpensItsDetails() {
        MainActivity activity = openMap("0502000103", 1);
        Fragment details = openRow(activity, 1);
        // The order of the ids follows category types 0, 1 and 2, which root uses to find each
        // screen's top category.
        int[] buttons = {R.id.fragment_place_details_ll_bar, R.id.fragment_place_details_ll_menu,
                R.id.fragment_place_details_ll_hookah};
        for (int type = 0; type < 3; type++) {
            details.getView().findViewById(buttons[type]).performClick();
            waitFor(() -> top(activity) instanceof CategoriesFragment);
            ViewPager tabs = (ViewPager) top(activity).getView().findViewById(R.id.fragment_categories_view_pager);
            waitFor(() -> tabs.getAdapter() != null);
            // Each tab of the categories screen is one child of the type's root category, in the
            // same order and with the same name.
            JsonArray expected = root(type).getAsJsonArray("childs");
            assertEquals(expected.size(), tabs.getAdapter().getCount());
            for (int i = 0; i < expected.size(); i++) {
                assertEquals(expected.get(i).getAsJsonObject().get("name").getAsString(), tabs.getAdapter().getPageTitle(i));
            }
            // Menu and hookah are checked only down to their tabs, and one pop takes the
            // categories screen off again.
            if (type > 0) {
                activity.getSupportFragmentManager().popBackStackImmediate();
                continue;
            }
            // The bar's first tab lists its categories; the first one holds the dishes.
            JsonObject leaf = expected.get(0).getAsJsonObject().getAsJsonArray("childs").get(0).getAsJsonObject();
            RecyclerView rows = (RecyclerView) firstPage(top(activity)).getView();
            assertEquals(leaf.get("name").getAsString(), text(row(rows, 0), R.id.item_categories_category_tv_title));
            row(rows, 0).performClick();
            waitFor(() -> top(activity) instanceof DishesListFragment);
            RecyclerView grid = (RecyclerView) top(activity).getView().findViewById(R.id.fragment_dishes_list_rv);
            waitFor(() -> grid.getAdapter() != null);
            JsonObject dish = null;
            int count = 0;
            // The expected dish is the first one in data() whose categoryId is the leaf's id, and
            // count is how many dishes share that id, which the grid must list in full.
            for (JsonElement element : data().getAsJsonArray("dishes")) {
                if (element.getAsJsonObject().get("categoryId").getAsInt() == leaf.get("id").getAsInt()) {
                    dish = dish == null ? element.getAsJsonObject() : dish;
                    count++;
                }
            }
            assertEquals(count, grid.getAdapter().getItemCount());
            assertEquals(dish.get("title").getAsString(), text(row(grid, 0), R.id.item_dish_tv_title));
            // The price shows as the integer followed by " UAH", so a price of 120 reads "120
            // UAH".
            assertEquals(dish.get("price").getAsInt() + " UAH", text(row(grid, 0), R.id.item_dish_tv_price));
            row(grid, 0).performClick();
            waitFor(() -> top(activity) instanceof DishesDetailsFragment);
            View dishView = top(activity).getView();
            assertEquals(dish.get("title").getAsString(), text(dishView, R.id.fragment_dish_details_tv_title));
            assertEquals(dish.get("ingredients").getAsString(), text(dishView, R.id.fragment_dish_details_tv_ingredients));
            assertEquals(dish.get("description").getAsString(), text(dishView, R.id.fragment_dish_details_tv_history));
            // Three pops leave the dish details, the dish list and the categories screen, so the
            // place details are on top for the next button.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void contactsShowTheHoursOfTheDayLinksAndPin() {
        MainActivity activity = openMap("0502000104", 1);
        openRow(activity, 1).getView().findViewById(R.id.fragment_place_details_ll_contacts).performClick();
        waitFor(() -> top(activity) instanceof ContactsFragment);
        Fragment contacts = top(activity);
        View view = contacts.getView();
        JsonObject place = place(1);
        JsonArray hours = place.getAsJsonArray("hours");
        assertEquals(place.get("address").getAsString(), text(view, R.id.tv_contacts_address));
        // The hours array is indexed from Monday 0 to Sunday 6, and today converts the calendar's
        // weekday to that index.
        assertEquals(hours.get(today()).getAsString(), text(view, R.id.tv_work_time));

        // A picked weekday shows its own hours; the list and the hours both start on Monday.
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        // Monday, Friday, Saturday and Sunday are picked, which covers both ends of the list and
        // the weekend, where a shift between the list and the hours would show.
        for (int day : new int[]{0, 4, 5, 6}) {
            view.findViewById(R.id.ll_day_picker).performClick();
            // The picker is an AlertDialog whose rows are built by its list adapter, and clicking
            // a built row picks that day.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.getAdapter().getView(day, null, list).performClick();
            assertEquals(days[day], text(view, R.id.tv_contacts_date));
            assertEquals(hours.get(day).getAsString(), text(view, R.id.tv_work_time));
        }

        view.findViewById(R.id.tv_contacts_url).performClick();
        assertEquals("http://" + place.get("link").getAsString(), shadowOf(activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.tv_contacts_insta).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/" + place.get("instagramUrl").getAsString(), instagram.getDataString());
        // The Instagram profile opens through instagram.com/_u/, with the intent bound to the
        // Instagram app's package.
        assertEquals("com.instagram.android", instagram.getPackage());

        GoogleMap map = googleMap(contacts);
        assertEquals(1, map.getMarkers().size());
        // The stored coordinates are floats while the map holds doubles, so they are compared
        // within 0.0001; latitude is read from the pin and longitude from the camera target.
        assertEquals(place.get("latitude").getAsFloat(), map.getMarkers().get(0).getPosition().latitude, 0.0001);
        assertEquals(place.get("longitude").getAsFloat(), map.getCameraPosition().target.longitude, 0.0001);
    }

    @Test
    public void externalPlaceShowsBannerTodaysHoursAndCalls() {
        MainActivity activity = openMap("0502000105", 1);
        MapFragment mapScreen = (MapFragment) top(activity);
        GoogleMap map = googleMap(mapScreen);
        // The third marker is tapped only once all three are placed, and it leads to place 3,
        // shown by ExternalPlaceDetails instead of PlaceDetailsFragment.
        waitFor(() -> map.getMarkers().size() == 3);
        map.clickMarker(map.getMarkers().get(2));
        waitFor(() -> top(activity) instanceof ExternalPlaceDetails);
        View view = top(activity).getView();
        JsonObject place = place(3);
        assertEquals(place.get("name").getAsString(), text(view, R.id.contacts_tv_toolbar_title));
        assertEquals(place.getAsJsonArray("hours").get(today()).getAsString(), text(view, R.id.tv_work_time));
        // The banner here is the view with id map_container, and it holds the gallery plus two
        // edge copies, as on the main details screen.
        assertEquals(place.getAsJsonArray("gallery").size() + 2,
                ((ViewPager) view.findViewById(R.id.map_container)).getAdapter().getCount());

        view.findViewById(R.id.re_map_place_call).performClick();
        // The call is awaited by peeking, so the intent stays queued for the read below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:" + place.get("phone").getAsString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsOfAPlaceNotStoredIgnoreTheirButtons() {
        // Id 99 matches no stored place, so the screen has nothing to act on.
        MainActivity activity = openUnstored("0502000106", PlaceDetailsFragment.newInstance(99));
        int[] buttons = {R.id.fragment_place_details_ll_bar, R.id.fragment_place_details_ll_menu,
                R.id.fragment_place_details_ll_hookah, R.id.fragment_place_details_ll_contacts,
                R.id.fragment_place_details_imb_like, R.id.fragment_place_details_re_book_table};
        // Every button is tapped in one pass, and none may push a screen, so the details screen
        // must still be on top afterwards.
        for (int button : buttons) {
            top(activity).getView().findViewById(button).performClick();
        }
        waitFor(() -> true);
        assertTrue(top(activity) instanceof PlaceDetailsFragment);
    }

    @Test
    public void externalPlaceNotStoredShowsNoHoursAndItsEmptyLinkOpensNothing() {
        MainActivity activity = openUnstored("0502000107", ExternalPlaceDetails.newInstance(99));
        // With no stored hours, the hours view is left empty.
        assertEquals("", text(top(activity).getView(), R.id.tv_work_time));
        top(activity).getView().findViewById(R.id.tv_contacts_url).performClick();
        // openUnstored cleared the earlier intents, so null here means the tap on the empty link
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactsOfAPlaceNotStoredShowNoHoursAndTheEmptyLinkOpensNothing() {
        MainActivity activity = openUnstored("0502000108", ContactsFragment.getInstance(99));
        // The contacts screen keeps the same rule as the external screen: empty hours and a link
        // that starts no activity.
        assertEquals("", text(top(activity).getView(), R.id.tv_work_time));
        top(activity).getView().findViewById(R.id.tv_contacts_url).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCancelledCallPromptPlacesNoCall() {
        MainActivity activity = openMap("0502000109", 1);
        GoogleMap map = googleMap(top(activity));
        waitFor(() -> map.getMarkers().size() == 3);
        // Denying CALL_PHONE makes the call button ask for the permission instead of calling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        map.clickMarker(map.getMarkers().get(2));
        waitFor(() -> top(activity) instanceof ExternalPlaceDetails);
        top(activity).getView().findViewById(R.id.re_map_place_call).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The queue is cleared so that any intent found below can only come from the answer to the
        // prompt.
        shadowOf(activity).clearNextStartedActivities();
        // A prompt the user cancels answers with empty arrays.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        // With no grant in the answer, no call intent may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens a screen of place details for an id that storage does not hold. */
    private static MainActivity openUnstored(String phone, Fragment screen) {
        signedInUser(phone);
        MainActivity activity = startMain();
        // The screen goes straight onto the main activity under its class name, so the map and the
        // list are skipped.
        activity.getSwitchFragmentListener().addFragment(screen, screen.getClass().getName());
        waitFor(() -> top(activity) == screen);
        // Intents started while the app opened are dropped, so a test can assert that a tap
        // started none.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Opens the details of the list row at position and returns that screen once it is on top;
     * position counts adapter rows, so 1 is the second row.
     */
    private static Fragment openRow(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.rl_list_places);
        // The adapter must be set and must hold the row before the row can be tapped, so both are
        // awaited.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).performClick();
        waitFor(() -> top(activity) instanceof PlaceDetailsFragment);
        return top(activity);
    }

    /**
     * Finds the page fragment for the first tab by matching each child's "category" argument name
     * against tab 0's title, because the child list may hold other pages too.
     */
    private static Fragment firstPage(Fragment categories) {
        for (Fragment page : categories.getChildFragmentManager().getFragments()) {
            Category category = page.getArguments().getParcelable("category");
            if (category.getName().equals(((ViewPager) categories.getView()
                    .findViewById(R.id.fragment_categories_view_pager)).getAdapter().getPageTitle(0))) {
                return page;
            }
        }
        // Reaching this line means no page matched the first tab, and the test fails.
        throw new AssertionError("no first page");
    }

    /** Monday 0 .. Sunday 6. */
    private static int today() {
        // Calendar counts Sunday as 1 and Saturday as 7, and adding 5 modulo 7 shifts that: Monday
        // 2 gives 7 % 7 = 0, Saturday 7 gives 12 % 7 = 5, and Sunday 1 gives 6 % 7 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Searches the places in data() one by one for the id; a missing id fails the test with an
     * AssertionError that names it.
     */
    private static JsonObject place(int id) {
        for (JsonElement place : data().getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("id").getAsInt() == id) {
                return place.getAsJsonObject();
            }
        }
        throw new AssertionError("no place " + id);
    }

    /**
     * Returns the first category in data() with the given type, so one top category per type is
     * expected; if none exists the test fails.
     */
    private static JsonObject root(int type) {
        for (JsonElement category : data().getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("type").getAsInt() == type) {
                return category.getAsJsonObject();
            }
        }
        throw new AssertionError("no category of type " + type);
    }
}
