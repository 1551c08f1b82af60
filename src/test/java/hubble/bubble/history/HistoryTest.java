/*
 * Checks the History screen's hookah ring after hookah orders are placed for a signed-in user.
 * openHistoryAfterOrders builds an order of N identical items, sends it through ApiHelper, blocks
 * for the result and stores the refreshed profile before starting the main activity and opening
 * History. The tests then read the ring's max and its private progress field and check the empty
 * history placeholder.
 */
package hubble.bubble.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.widgets.HookahProgress;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ServerTest {

    @Test
    public void ringAnimatesToTheHookahCountAndTheListShowsItsEmptyPlaceholder() {
        HookahProgress ring = openHistoryAfterOrders("0502000041", 3);
        // Three hookahs fit the default max of 100; progress is private, so it is read by
        // reflection.
        assertEquals(100, ring.getMax());
        assertEquals(3, (int) ReflectionHelpers.getField(ring, "progress"));
        // With no history rows the placeholder shows and the list is hidden.
        View placeholder = ring.getRootView().findViewById(R.id.fragment_history_placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        ArrayList<View> texts = new ArrayList<>();
        // findViewsWithText collects views whose text contains the phrase; one match means it
        // shows once.
        placeholder.findViewsWithText(texts, "Your history is empty.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
        assertEquals(View.GONE, ring.getRootView().findViewById(R.id.rv_history_list).getVisibility());
    }

    @Test
    public void aCountAboveTheRingsMaxRaisesItTenfold() {
        HookahProgress ring = openHistoryAfterOrders("0502000042", 120);
        // 120 is above 100, so the max becomes 1000 while progress stays at the count.
        assertEquals(1000, ring.getMax());
        assertEquals(120, (int) ReflectionHelpers.getField(ring, "progress"));
    }

    /** Orders this many hookahs on the server, refreshes the profile as the app does, and opens History. */
    private static HookahProgress openHistoryAfterOrders(String phone, int hookahs) {
        signedInUser(phone);
        Context context = RuntimeEnvironment.getApplication();
        // For 3 hookahs this builds [{"order_type":1},{"order_type":1},{"order_type":1}]; only
        // items after the first get a comma, so none trails.
        StringBuilder order = new StringBuilder("[");
        for (int i = 0; i < hookahs; i++) {
            order.append(i == 0 ? "" : ",").append("{\"order_type\":1}");
        }
        ApiHelper api = new ApiHelper(context);
        // toBlocking().first() waits for the first value, so the order is done before the profile
        // is fetched and saved.
        api.sendOrderHookah(100, order.append("]").toString()).toBlocking().first();
        ProfileWrapper.saveMyProfile(api.getProfile().toBlocking().first());
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.HISTORY);
        waitFor(() -> activity.findViewById(R.id.csb_hookah_progress) != null);
        // Advances the main looper's clock by two seconds so timed work posted there, such as the
        // ring's animation, has run before the ring is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (HookahProgress) activity.findViewById(R.id.csb_hookah_progress);
    }
}
