package hubble.bubble.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.widgets.SettingsSwitch;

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
        assertTrue(notification.isSwitchSelected() && chat.isSwitchSelected() && email.isSwitchSelected());

        screen.findViewById(R.id.fragment_settings_ll_notification).performClick();
        screen.findViewById(R.id.fragment_settings_ll_email_notification).performClick();
        openDrawerItem(activity, Navigation.FEEDBACK);
        waitFor(() -> !(screen(activity) instanceof SettingsFragment));

        waitFor(() -> !ProfileWrapper.getMyProfile(activity).isSentNotification());
        User stored = ProfileWrapper.getMyProfile(activity);
        assertTrue(stored.isChatNotification());
        assertFalse(stored.isEmailNotification());
        User onServer = new ApiHelper(activity).getProfile().toBlocking().first();
        assertFalse(onServer.isSentNotification());
        assertTrue(onServer.isChatNotification());
        assertFalse(onServer.isEmailNotification());
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container);
    }
}
