/*
 * Drives MainActivity as the app's shell. A start with no signed-in user hands off to
 * StartActivity and finishes. A signed-in start shows the promotion screen, and each drawer entry
 * swaps the fragment in the main container. A destroyed activity must stop refreshing its drawer
 * when the stored profile changes. Sign-in, activity start, drawer taps and looper waits all come
 * from ServerTest.
 */
package hubble.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import hubble.bubble.chat.chat_cities.ChatCitiesFragment;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.discount.card_list.CardListFragment;
import hubble.bubble.feedback.FeedbackFragment;
import hubble.bubble.history.HistoryFragment;
import hubble.bubble.login.StartActivity;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahFragment;
import hubble.bubble.promotion.PromotionFragment;
import hubble.bubble.settings.SettingsFragment;
import hubble.bubble.shop.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest extends ServerTest {

    @Test
    public void loggedOutStartOpensStartActivity() {
        // No user is signed in here, so setup alone must redirect and finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInStartShowsSaleAndEveryDrawerItemOpensItsScreen() {
        signedInUser("0501112233");
        MainActivity activity = startMain();
        // A signed-in start first shows PromotionFragment.
        assertEquals(PromotionFragment.class, currentScreen(activity).getClass());

        // Indexed by Navigation ordinal, so this array must hold one screen per Navigation value,
        // in enum order; a value with no entry throws ArrayIndexOutOfBoundsException.
        Class<?>[] screens = {MapFragment.class, ChatCitiesFragment.class, PromotionFragment.class,
                CardListFragment.class, HistoryFragment.class, ShopFragment.class,
                // An empty order list opens the hookah editor over itself at once.
                AddingHookahFragment.class, SettingsFragment.class, FeedbackFragment.class};
        for (Navigation item : Navigation.values()) {
            openDrawerItem(activity, item);
            // Fragment transactions commit asynchronously, so the looper is run until the
            // container holds the expected screen.
            waitFor(() -> currentScreen(activity).getClass() == screens[item.ordinal()]);
        }
    }

    @Test
    public void aDestroyedMainScreenNoLongerFollowsProfileChanges() {
        User me = signedInUser("0501112234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A condition that already holds still idles the main looper once, letting the first
        // requests and callbacks post.
        waitFor(() -> true);
        RecyclerView drawer = (RecyclerView) main.get().findViewById(R.id.activity_main_rv_navigation);
        // A one-element array, so the anonymous observer can set a flag that the test reads
        // afterwards.
        boolean[] changed = {false};
        drawer.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Runs the lifecycle through to destroy; after this the drawer adapter must get no
        // onChanged from profile saves.
        main.pause().stop().destroy();

        me.setName("Olha");
        // Saving the profile is the change a live main screen would answer by refreshing its
        // drawer.
        ProfileWrapper.saveMyProfile(me);
        waitFor(() -> true);
        assertFalse(changed[0]);
    }

    /**
     * The fragment now in the main container, or null if there is none.
     */
    private static Fragment currentScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }
}
