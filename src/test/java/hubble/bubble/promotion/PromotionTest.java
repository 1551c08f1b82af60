/*
 * Drives the promotion screens against the test server inherited from ServerTest: a user is signed
 * in, MainActivity starts, and the list is awaited until it holds the number of promotions in the
 * server's data, after which the grouped rows, headers, city filter, details pager and error
 * placeholders are compared with that data. Two tests bypass the network and run
 * PromotionPresenterImpl directly with a model returning a fixed list and a view that records what
 * it receives in a Shown, to check sort order and grouping exactly. The helpers at the end read
 * cities, places and promotions from data(), so expectations follow whatever the server holds.
 */
package hubble.bubble.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.promotion.details.PromotionDetailsActivity;
import hubble.bubble.widgets.ErrorNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saleTabGroupsByCityUsersCityFirstAndOpensTheCityInThePager() {
        // Used both to change the profile before the screen starts and to read it back from the
        // server at the end.
        ApiHelper api = new ApiHelper(context);
        int cityId = signedInUser("0504000001").getCityId();
        // The edited profile is stored locally before MainActivity starts; the later check that
        // the user's city leads the list depends on the screen seeing it.
        ProfileWrapper.saveMyProfile(api.editProfile(null, null, null, null, null, null, null, 0, null).toBlocking().first());
        MainActivity activity = startMain();
        // No filter is applied yet, so the list must reach the total count of promotions in the
        // server data.
        RecyclerView list = shownList(activity, data().getAsJsonArray("promotions").size());

        // Rows run in one group per city, each with all that city's promotions.
        List<Long> runs = new ArrayList<>();
        // rows counts rows per header id, while runs adds an id only when it differs from the row
        // before, so a city split into two runs appears twice in runs.
        Map<Long, Integer> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            long id = ((PromotionAdapter) list.getAdapter()).getHeaderId(i);
            // Comparing a Long with a long unboxes it, so ids are compared by value.
            if (runs.isEmpty() || runs.get(runs.size() - 1) != id) runs.add(id);
            rows.merge(id, 1, Integer::sum);
        }
        // Equal sizes mean every city forms exactly one unbroken run; for example header ids 1, 1,
        // 2, 1 give runs [1, 2, 1] but only two keys in rows, so the check fails.
        assertEquals(rows.size(), runs.size());
        // Each city's row count must match the server promotions whose placeId belongs to one of
        // that city's places.
        for (long id : runs) assertEquals(promotionsAt(placesInCity(id)).size(), (int) rows.get(id));
        assertEquals(cityId, (long) runs.get(0));
        int inCity = promotionsAt(placesInCity(cityId)).size();
        // Position 0 lies in the user's city group, so its header shows that city's name and the
        // plural count of its promotions.
        assertHeader(list, 0, cityName(cityId), inCity);

        // The second promotion of the user's city opens the pager on that city's promotions.
        row(list, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pager receives the whole city's promotions as a parcelable list under "promotions",
        // and the same intent is used to build the details activity directly.
        ArrayList<Promotion> pages = intent.getParcelableArrayListExtra("promotions");
        assertEquals(inCity, pages.size());
        PromotionDetailsActivity details = Robolectric.buildActivity(PromotionDetailsActivity.class, intent).setup().get();
        TextView title = (TextView) details.findViewById(R.id.activity_promotion_details_tv_title);
        TextView counter = (TextView) details.findViewById(R.id.activity_promotion_details_tv_counter);
        View previous = details.findViewById(R.id.activity_promotion_details_imb_previous);
        View next = details.findViewById(R.id.activity_promotion_details_imb_next);
        assertEquals(pages.get(1).getTitle(), title.getText().toString());
        // The counter is one-based: page index 1 reads "2 / n".
        assertEquals("2 / " + inCity, counter.getText().toString());

        // From page 2 one step back reaches the first page, where previous must be disabled.
        previous.performClick();
        assertEquals("1 / " + inCity, counter.getText().toString());
        assertFalse(previous.isEnabled());
        // n - 1 taps on next move from page 1 to page n; with three promotions, two taps show "3 /
        // 3".
        for (int i = 1; i < inCity; i++) next.performClick();
        assertEquals(inCity + " / " + inCity, counter.getText().toString());
        assertEquals(pages.get(inCity - 1).getTitle(), title.getText().toString());
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        View subscribe = details.findViewById(R.id.activity_promotion_details_rl_subscribe_container);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        details.findViewById(R.id.activity_promotion_details_fl_subscribe_to_news).performClick();
        // waitFor keeps re-reading the server profile until email notifications are on after the
        // subscribe tap.
        waitFor(() -> api.getProfile().toBlocking().first().isEmailNotification());
    }

    @Test
    public void cityFilterGroupsThatCityByPlaceAndAllCitiesGoesBack() {
        signedInUser("0504000002");
        MainActivity activity = startMain();
        // The unfiltered total, used first to wait for the full list and again to confirm that
        // "all cities" restores it.
        int all = data().getAsJsonArray("promotions").size();
        RecyclerView list = shownList(activity, all);

        // Row 0 of the dialog is "all cities"; row 1 the first city.
        int cityId = data().getAsJsonArray("cities").get(0).getAsJsonObject().get("id").getAsInt();
        chooseCity(activity, 1);
        List<Integer> places = placesInCity(cityId);
        // After filtering, the list must shrink to exactly the promotions at this city's places.
        list = shownList(activity, promotionsAt(places).size());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // With one city chosen, header ids are place ids, so each must belong to the city and
            // its header shows that place's name and its own promotion count.
            int placeId = (int) ((PromotionAdapter) list.getAdapter()).getHeaderId(i);
            assertTrue(places.contains(placeId));
            assertHeader(list, i, place(placeId).get("name").getAsString(), promotionsAt(Arrays.asList(placeId)).size());
        }

        chooseCity(activity, 0);
        // Waiting for the full count again shows the filter was cleared.
        shownList(activity, all);
    }

    @Test
    public void noInternetAndServerErrorsAreShown() {
        signedInUser("0504000003");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection when MainActivity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = startMain();
        String noInternet = context.getString(R.string.error_no_internet_connection);
        assertTrue(hasPlaceholder(offline, noInternet));
        // Tapping the map button while offline adds an ErrorNotification to the root layout, found
        // by the tag equal to its class name.
        offline.findViewById(R.id.fragment_promotion_imb_map).performClick();
        RelativeLayout root = (RelativeLayout) offline.findViewById(R.id.fragment_promotion_rl_root);
        assertEquals(noInternet, ((TextView) root.findViewWithTag(ErrorNotification.class.getName())).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The API base url is pointed at a path under the test server that it does not serve, so
        // requests fail with a server error while the network is up.
        System.setProperty("hubble.api.url", server.url() + "missing/");
        try {
            MainActivity failing = startMain();
            // The server's alert for an unknown address.
            waitFor(() -> hasPlaceholder(failing, "Something went wrong. Please try again."));
        } finally {
            // Restored in finally so later tests use the real path even if the wait above fails.
            System.setProperty("hubble.api.url", server.url());
        }
    }

    @Test
    public void listSortsUsersCityFirstNewestFirstAndGroupsByCityOrByPlace() {
        signedInUser("0504000004");
        // {id, cityId, placeId, updatedDate}; the user's city is 1.
        int[][] rows = {{1, 2, 20, 1700000100}, {2, 1, 10, 1700000300}, {3, 3, 30, 1700000200},
                {4, 1, 11, 1700000500}, {5, 2, 20, 1700000400}};
        ArrayList<Promotion> promotions = new ArrayList<>();
        for (int[] r : rows) {
            String json = "{id:" + r[0] + ",cityId:" + r[1] + ",place:{id:" + r[2] + "},updatedDate:" + r[3] + "}";
            promotions.add(new Gson().fromJson(json, Promotion.class));
        }
        Shown shown = present(null, promotions);
        // Ids 4 and 2 of city 1 lead, 4 first since 1700000500 is newer than 1700000300; in this
        // data city 3 then follows, then city 2 with 5 (…400) before 1 (…100).
        assertEquals(Arrays.asList(4, 2, 3, 5, 1), shown.ids);
        assertEquals(0, shown.type);
        // groups is a TreeMap, so keys print in ascending order no matter how the presenter's map
        // ordered them.
        assertEquals("{1=[4, 2], 2=[5, 1], 3=[3]}", shown.groups.toString());

        // Passing a city id switches to type 1, grouped by place id; the fake model ignores the id
        // and returns all five, so every place appears.
        shown = present(1, promotions);
        // In this data places come as 30, 20, 11, 10, and place 20 keeps 5 before 1, newest first.
        assertEquals(Arrays.asList(3, 5, 1, 4, 2), shown.ids);
        assertEquals(1, shown.type);
        assertEquals("{10=[2], 11=[4], 20=[5, 1], 30=[3]}", shown.groups.toString());

        // An empty list reaches showError with the no-promotion text and ids stays null.
        shown = present(null, new ArrayList<>());
        assertEquals(context.getString(R.string.error_no_any_promotion_now), shown.error);
    }

    @Test
    public void updateTimesWeeksApartInMillisecondsSortNewestFirst() {
        signedInUser("0504000005");
        // The two times differ by 3,000,000,000 ms, more than Integer.MAX_VALUE, and the newer one
        // must still come first whether grouped by city or by place.
        ArrayList<Promotion> promotions = new ArrayList<>(Arrays.asList(
                promotion("{id:1,cityId:1,place:{id:10},updatedDate:1700000000000}"),
                promotion("{id:2,cityId:1,place:{id:10},updatedDate:1703000000000}")));
        assertEquals(Arrays.asList(2, 1), present(null, promotions).ids);
        assertEquals(Arrays.asList(2, 1), present(1, promotions).ids);
    }

    @Test
    public void citiesDialogLeavesTheCallersListAsItWas() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<City> cities = new ArrayList<>(Arrays.asList(new Gson().fromJson("{id:1,name:Kyiv}", City.class)));
        PromotionCitiesDialog dialog = PromotionCitiesDialog.newInstance(cities);
        // The extra "all cities" row makes the dialog list two items for one city, while the list
        // passed in must still hold one.
        dialog.setShowAllCitiesItem(true);
        dialog.setOnCitySelectedListener(city -> { });
        dialog.show(activity.getSupportFragmentManager(), "cities");
        // The dialog is created only after the show transaction runs, so getDialog is null until
        // then.
        waitFor(() -> dialog.getDialog() != null);
        assertEquals(2, ((RecyclerView) dialog.getDialog().findViewById(R.id.dialog_promotion_city_rv_cities)).getAdapter().getItemCount());
        assertEquals(1, cities.size());
    }

    @Test
    public void citiesDialogRecreatedWithTheScreenClosesInsteadOfFailingOnOk() {
        signedInUser("0504000006");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shownList(controller.get(), data().getAsJsonArray("promotions").size());
        controller.get().findViewById(R.id.fragment_promotion_imb_map).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("cities") != null);
        // Recreating the activity restores the "cities" fragment; the test passes once that
        // restored dialog is gone.
        controller.recreate();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("cities") == null);
    }

    @Test
    public void swipingTheDetailsPagerUpdatesPreviousAndNext() {
        signedInUser("0504000007");
        PromotionDetailsActivity details = details(promotion("{id:1,title:A,description:a}"),
                promotion("{id:2,title:B,description:b}"), promotion("{id:3,title:C,description:c}"));
        ViewPager pager = (ViewPager) details.findViewById(R.id.activity_promotion_details_view_pager);
        View previous = details.findViewById(R.id.activity_promotion_details_imb_previous);
        View next = details.findViewById(R.id.activity_promotion_details_imb_next);
        // Where a swipe settles.
        pager.setCurrentItem(1);
        assertTrue(previous.isEnabled());
        pager.setCurrentItem(2);
        assertFalse(next.isEnabled());
        pager.setCurrentItem(0);
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
    }

    @Test
    public void typeOneDescriptionKeepsItsMarkupWithTheUsersName() {
        signedInUser("0504000008");
        PromotionDetailsActivity details = details(promotion("{id:1,type:1,title:A,description:'<b>Hi, {username}</b>',place:{id:10,name:Bar}}"));
        // The description view belongs to a fragment inside the pager, which is attached only
        // after the activity is set up.
        waitFor(() -> details.findViewById(R.id.fragment_promotion_details_tv_description) != null);
        // getText().toString() drops the styling from the bold markup, leaving the greeting with
        // the signed-in user's name in place of {username}.
        assertEquals("Hi, Anna", ((TextView) details.findViewById(R.id.fragment_promotion_details_tv_description)).getText().toString());
    }

    private static Promotion promotion(String json) {
        return new Gson().fromJson(json, Promotion.class);
    }

    private PromotionDetailsActivity details(Promotion... promotions) {
        Intent intent = new Intent(context, PromotionDetailsActivity.class)
                .putParcelableArrayListExtra("promotions", new ArrayList<>(Arrays.asList(promotions)));
        PromotionDetailsActivity details = Robolectric.buildActivity(PromotionDetailsActivity.class, intent).setup().get();
        waitFor(() -> true);
        return details;
    }

    /** What the presenter handed to its view. */
    private static class Shown {
        /**
         * Stays null until showPromotions runs, which present uses to tell success from error.
         */
        List<Integer> ids;
        int type;
        /**
         * A TreeMap so the groups' toString lists keys in ascending order.
         */
        Map<Integer, List<Integer>> groups = new TreeMap<>();
        String error;
    }

    /** Runs the screen's presenter on these promotions, as the server would send them. */
    private Shown present(Integer cityId, ArrayList<Promotion> promotions) {
        Shown shown = new Shown();
        PromotionPresenterImpl presenter = new PromotionPresenterImpl();
        // The model emits a copy of the test's list once and ignores the id and context, so
        // nothing the presenter does to its list can reach a list that later calls reuse.
        presenter.onCreate(new PromotionModelImpl() {
            @Override
            public rx.Observable<ArrayList<Promotion>> getPromotionObservable(Integer id, Context context) {
                return rx.Observable.just(new ArrayList<>(promotions));
            }
        }, new PromotionContract.PromotionView() {
            public void showProgressDialog() { }
            public void hideProgressDialog() { }
            public void showErrorNotification(String error) { }
            public void showProgress() { }
            public void hideProgress() { }
            public void showInternetError() { }
            public void showError(String error, int errorType) {
                shown.error = error;
            }
            public void showCitiesChooser(ArrayList<City> cities) { }
            public void showPromotions(ArrayList<Promotion> list, int type, HashMap<Integer, ArrayList<Promotion>> map) {
                shown.ids = ids(list);
                shown.type = type;
                for (Integer key : map.keySet()) shown.groups.put(key, ids(map.get(key)));
            }
        }, Robolectric.buildActivity(Activity.class).create().get());
        presenter.getPromotion(cityId);
        // Waits until either recording callback has run.
        waitFor(() -> shown.ids != null || shown.error != null);
        return shown;
    }

    private static List<Integer> ids(List<Promotion> promotions) {
        List<Integer> ids = new ArrayList<>();
        for (Promotion promotion : promotions) ids.add(promotion.getId());
        return ids;
    }

    private static RecyclerView shownList(MainActivity activity, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_promotion_rv);
        // The adapter can be replaced or refilled after a filter, so this waits on the count
        // rather than the first load.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the row bound; findViewHolderForAdapterPosition returns null for a
        // position that has no bound holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the map button, then this row of the cities dialog, then OK. */
    private static void chooseCity(MainActivity activity, int row) {
        activity.findViewById(R.id.fragment_promotion_imb_map).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("cities") != null);
        PromotionCitiesDialog dialog = (PromotionCitiesDialog) activity.getSupportFragmentManager().findFragmentByTag("cities");
        row((RecyclerView) dialog.getDialog().findViewById(R.id.dialog_promotion_city_rv_cities), row).performClick();
        dialog.getDialog().findViewById(R.id.dialog_promotion_city_tv_ok).performClick();
        // The dialog is gone only once OK has closed it and the filter is applied.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("cities") == null);
    }

    private void assertHeader(RecyclerView list, int position, String title, int count) {
        PromotionAdapter adapter = (PromotionAdapter) list.getAdapter();
        // A fresh header holder is created and bound to this row, because header views are not
        // found among the list's children.
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        assertEquals(title, ((TextView) header.findViewById(R.id.item_place_promotion_tv_place)).getText().toString());
        // The expected count text comes from the sale_plurals resource, so the plural form matches
        // the count.
        assertEquals(context.getResources().getQuantityString(R.plurals.sale_plurals, count, count),
                ((TextView) header.findViewById(R.id.item_place_promotion_tv_sale_count)).getText().toString());
    }

    private static boolean hasPlaceholder(MainActivity activity, String text) {
        View placeholder = activity.findViewById(R.id.fragment_promotion_placeholder_view);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text contained in a view, ignoring case, and the placeholder
        // must also be visible.
        placeholder.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return placeholder.getVisibility() == View.VISIBLE && !found.isEmpty();
    }

    private static String cityName(long cityId) {
        for (JsonElement city : data().getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").getAsLong() == cityId) return city.getAsJsonObject().get("name").getAsString();
        }
        // Null when no city in the data has this id.
        return null;
    }

    private static JsonObject place(int placeId) {
        for (JsonElement place : data().getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("id").getAsInt() == placeId) return place.getAsJsonObject();
        }
        return null;
    }

    private static List<Integer> placesInCity(long cityId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement place : data().getAsJsonArray("places")) {
            // Ids are compared as longs so the long ids used by the list headers can be passed in.
            if (place.getAsJsonObject().get("cityId").getAsLong() == cityId) ids.add(place.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static List<JsonObject> promotionsAt(List<Integer> placeIds) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement promotion : data().getAsJsonArray("promotions")) {
            // Matches on each promotion's placeId, so a city's promotions are those at any of its
            // places.
            if (placeIds.contains(promotion.getAsJsonObject().get("placeId").getAsInt())) found.add(promotion.getAsJsonObject());
        }
        return found;
    }
}
