/*
 * Drives the shop screen of MainActivity under Robolectric, starting from the navigation drawer.
 * The first test covers the item grid, title search, the taste filter round trip through activity
 * results, and the call that order now makes once CALL_PHONE is granted. The second test checks
 * that the grid fills again after the shop comes back from the back stack. Steps that depend on
 * loaded data wait with waitFor before they assert. Helpers at the end find the shown fragment, a
 * bound taste row and a view's text.
 */
package hubble.bubble.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.shop.result_act.TastesFilterActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends ServerTest {

    @Test
    public void shopFromDrawerListsSearchesFiltersByTasteAndCallsTheMainPlace() {
        signedInUser("0502220021");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.SHOP);
        // Opening the drawer item is not assumed to switch screens at once, so the test waits
        // until the container holds a ShopFragment.
        waitFor(() -> screen(activity) instanceof ShopFragment);
        Fragment shop = screen(activity);
        View view = shop.getView();

        // The tobacco of the main place's shop (place 1, type 3, category 4).
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.rv_shop_grid);
        // The grid is filled after loading, so asserting before the adapter is set and row 0 is
        // bound would read a null adapter or view holder.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Golden Leaf Mint", text(first, R.id.tv_shop_item_name));
        assertEquals("100g", text(first, R.id.tv_shop_item_weight));
        assertEquals("220 грн.", text(first, R.id.tv_shop_item_price));

        // Search by title, ignoring case; closing the search shows everything again.
        view.findViewById(R.id.ib_shop_toolbar_search).performClick();
        ((EditText) view.findViewById(R.id.et_shop_search)).setText("golden");
        // The lowercase query "golden" leaves two of the three items, "Golden Leaf Mint" among
        // them.
        assertEquals(2, grid.getAdapter().getItemCount());
        view.findViewById(R.id.iv_shop_close_search).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());

        // The taste filter returns the chosen ids, and gets them back checked the next time.
        view.findViewById(R.id.ib_shop_toolbar_filter).performClick();
        // Robolectric records the started activity instead of launching it, so the test takes the
        // request here and builds TastesFilterActivity from its intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("is_m_choice", false));
        TastesFilterActivity filter = Robolectric.buildActivity(TastesFilterActivity.class, request.intent).setup().get();
        // Tapping a name checks that row; the test expects positions 2 and 5 to give ids 2 and 5.
        tasteRow(filter, 2).findViewById(R.id.tv_taste_name).performClick();
        tasteRow(filter, 5).findViewById(R.id.tv_taste_name).performClick();
        filter.findViewById(R.id.re_done).performClick();
        waitFor(filter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Arrays.asList(2L, 5L), result.getSerializableExtra("tasteIds"));
        // The result is handed back by hand with the original request intent, as a real return
        // would be, so the shop can keep the choice.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        // A second click must start a new request that carries the earlier choice: row 5 checked,
        // row 4 not.
        view.findViewById(R.id.ib_shop_toolbar_filter).performClick();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        TastesFilterActivity reopened = Robolectric.buildActivity(TastesFilterActivity.class, again).setup().get();
        assertTrue(((CompoundButton) tasteRow(reopened, 5).findViewById(R.id.rb_taste_check)).isChecked());
        assertFalse(((CompoundButton) tasteRow(reopened, 4).findViewById(R.id.rb_taste_check)).isChecked());
        reopened.findViewById(R.id.taste_ib_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened).getResultCode());

        // "Order now" asks for the call permission first, then calls the main place.
        waitFor(() -> ReflectionHelpers.getField(shop, "mainPlace") != null);
        // The click waits until the fragment's private mainPlace field, read by reflection, is
        // set, since the call goes to that place.
        view.findViewById(R.id.re_order_now).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Only the permission request starts; no call yet.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric only records a permission request, so the test grants CALL_PHONE in the
        // shadow and then calls onRequestPermissionsResult itself.
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380567001001", call.getDataString());
    }

    @Test
    public void shopShowsItsDishesAgainOnReturnFromTheBackStack() {
        signedInUser("0502220022");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.SHOP);
        waitFor(() -> screen(activity) instanceof ShopFragment);
        Fragment shop = screen(activity);
        waitFor(() -> ((RecyclerView) shop.getView().findViewById(R.id.rv_shop_grid)).getAdapter() != null);

        // Another screen takes the shop's place on the back stack; Back builds the shop's view again.
        activity.getSwitchFragmentListener().switchInnerFragment(new Fragment(), "other", true);
        waitFor(() -> screen(activity) != shop);
        // popBackStackImmediate pops at once, so the shop's view is rebuilt before the next line
        // reads it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The grid must be looked up in the rebuilt view.
        RecyclerView grid = (RecyclerView) shop.getView().findViewById(R.id.rv_shop_grid);
        // The wait needs all three items, not just an adapter, so an adapter that comes back empty
        // does not satisfy it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    /**
     * Scrolls first because a RecyclerView binds holders only for rows it lays out; otherwise
     * findViewHolderForAdapterPosition returns null for a far row.
     */
    private static View tasteRow(Activity filter, int position) {
        RecyclerView rv = (RecyclerView) filter.findViewById(R.id.rv_taste_list);
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The fragment now in the main container, or null when none is attached.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
