/*
 * Checks the settings screen reached through the drawer: its three SettingsSwitch rows start from
 * the signed-in profile, and leaving the screen sends the changed values to the server and stores
 * them locally. A second test feeds raw touch events and advances the main looper clock, then
 * checks the halo radius of the held thumb by drawing it into a Canvas subclass that records each
 * drawCircle call.
 */
package hubble.bubble.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.widgets.SettingsSwitch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    @Test
    public void switchesLoadFromTheProfileAndAreSentAndStoredWhenTheScreenIsLeft() {
        signedInUser("0502000021");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.SETTINGS);
        waitFor(() -> screen(activity) instanceof SettingsFragment);
        View screen = screen(activity).getView();
        SettingsSwitch notification = (SettingsSwitch) screen.findViewById(R.id.fragment_settings_ss_notification);
        SettingsSwitch chat = (SettingsSwitch) screen.findViewById(R.id.fragment_settings_ss_char_alert);
        SettingsSwitch email = (SettingsSwitch) screen.findViewById(R.id.fragment_settings_ss_email_notification);
        // The test user's profile starts with all three switches on.
        assertTrue(notification.isSwitchSelected() && chat.isSwitchSelected() && email.isSwitchSelected());

        // Tapping the rows turns notification and email off and leaves chat on.
        screen.findViewById(R.id.fragment_settings_ll_notification).performClick();
        screen.findViewById(R.id.fragment_settings_ll_email_notification).performClick();
        // Leaving for another screen is what sends and stores the changes.
        openDrawerItem(activity, Navigation.FEEDBACK);
        waitFor(() -> !(screen(activity) instanceof SettingsFragment));

        // The local profile is updated only after the changes are sent, so this waits for it.
        waitFor(() -> !ProfileWrapper.getMyProfile(activity).isSentNotification());
        User stored = ProfileWrapper.getMyProfile(activity);
        assertTrue(stored.isChatNotification());
        assertFalse(stored.isEmailNotification());
        User onServer = new ApiHelper(activity).getProfile().toBlocking().first();
        assertFalse(onServer.isSentNotification());
        assertTrue(onServer.isChatNotification());
        assertFalse(onServer.isEmailNotification());
    }

    @Test
    public void aQuickTapLeavesTheHaloToShowOnTheNextPress() {
        signedInUser("0502000022");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.SETTINGS);
        waitFor(() -> screen(activity) instanceof SettingsFragment);
        View notification = screen(activity).getView().findViewById(R.id.fragment_settings_ss_notification);
        // Released before the halo's first frame.
        touch(notification, MotionEvent.ACTION_DOWN);
        // Down and up go in back to back with no looper time between them, so the first tap ends
        // before the halo draws.
        touch(notification, MotionEvent.ACTION_UP);
        // 500 ms lets anything started by the first tap finish before the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(notification, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        View thumb = notification.findViewById(R.id.layout_settings_switch_v_thumb);
        List<Float> radii = new ArrayList<>();
        // The recorded radii keep the order in which circles are drawn.
        thumb.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
            }
        });
        // The halo, drawn first, is at its full size while the thumb is held.
        int cx = thumb.getHeight() / 2;
        // cx is an int, so cx / 2 rounds down: a 40 px thumb gives 10 + 10 = 20, while 42 px gives
        // 10 + 10.5 = 20.5.
        assertEquals(cx / 2 + cx * 0.5f, radii.get(0), 0.01f);
    }

    private static void touch(View view, int action) {
        // A single event at (5, 5) with down and event time 0, recycled once it is dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Fragment screen(MainActivity activity) {
        // Whatever fragment the drawer has put in the main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }
}
