/*
 * Shows three notification switches, loads their starting states from the stored profile, and
 * reports the final states when the view is torn down. onCreateView binds the views and click
 * handlers, and onViewCreated fills the switches from the profile ProfileWrapper returns. Each row
 * click flips its switch, and onDestroyView passes all three values to the listener. The host must
 * set the listener before the view is destroyed and the navigation interface before the menu
 * button is tapped, since both are used without checks.
 */
package hubble.bubble.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.widgets.SettingsSwitch;

public class SettingsFragment extends Fragment {

    /**
     * Kept as fields because the click listeners and onDestroyView read them after onCreateView
     * has returned.
     */
    private SettingsSwitch ssNotification;
    private SettingsSwitch ssChatAlert;
    private SettingsSwitch ssEmailNotification;

    /**
     * Called once per view, from onDestroyView, with the switch states at that moment.
     */
    private OnSettingChangeListener onSettingChangeListener;
    private NavigationInterface navigationInterface;

    /**
     * Takes no arguments; the listener and navigation interface come in through the setters
     * instead.
     */
    public static SettingsFragment newInstance (){
        return new SettingsFragment();
    }

    public void setNavigationInterface(NavigationInterface navigationInterface){
        this.navigationInterface = navigationInterface;
    }

    public void setOnSettingChangeListener(final OnSettingChangeListener onSettingChangeListener) {
        this.onSettingChangeListener = onSettingChangeListener;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_settings_imb_menu);
        LinearLayout llNotification = (LinearLayout) view.findViewById(R.id.fragment_settings_ll_notification);
        LinearLayout llChatAlert = (LinearLayout) view.findViewById(R.id.fragment_settings_ll_chat_alert);
        LinearLayout llEmailNotification = (LinearLayout) view.findViewById(R.id.fragment_settings_ll_email_notification);

        ssNotification = (SettingsSwitch) view.findViewById(R.id.fragment_settings_ss_notification);
        ssChatAlert = (SettingsSwitch) view.findViewById(R.id.fragment_settings_ss_char_alert);
        ssEmailNotification = (SettingsSwitch) view.findViewById(R.id.fragment_settings_ss_email_notification);

        // A click anywhere on a row, not only on its switch, toggles that setting.
        llNotification.setOnClickListener(onNotificationClickListener);
        llChatAlert.setOnClickListener(onChatAlertClickListener);
        llEmailNotification.setOnClickListener(onEmailNotificationClickListener);

        // The menu button opens the navigation drawer rather than changing any setting.
        imbMenu.setOnClickListener(onMenuClickListener);

        return view;
    }



    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the switch fields are already bound. If no profile is
        // stored, the switches keep the state they were given when inflated.
        User profile = ProfileWrapper.getMyProfile(getActivity());
        if (profile != null){
            ssEmailNotification.setSwitchSelected(profile.isEmailNotification());
            ssChatAlert.setSwitchSelected(profile.isChatNotification());
            ssNotification.setSwitchSelected(profile.isSentNotification());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The switch objects are still held in fields after super returns, so their states can be
        // read here. The arguments go in the order notification, chat alert, email, which matches
        // the interface.
        onSettingChangeListener.onSettingsChange(ssNotification.isSwitchSelected(), ssChatAlert.isSwitchSelected(), ssEmailNotification.isSwitchSelected());
    }

    private View.OnClickListener onNotificationClickListener = new View.OnClickListener() {
        @Override public void onClick(final View view) {
            // Flips the current state, so a selected switch becomes unselected and an unselected
            // one becomes selected.
            ssNotification.setSwitchSelected(!ssNotification.isSwitchSelected());
        }
    };

    private View.OnClickListener onChatAlertClickListener = new View.OnClickListener() {
        @Override public void onClick(final View view) {
            ssChatAlert.setSwitchSelected(!ssChatAlert.isSwitchSelected());
        }
    };

    private View.OnClickListener onEmailNotificationClickListener = new View.OnClickListener() {
        @Override public void onClick(final View view) {
            ssEmailNotification.setSwitchSelected(!ssEmailNotification.isSwitchSelected());
        }
    };


    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override public void onClick(final View view) {
            // Hands drawer handling to the host through navigationInterface, which must be set
            // before the first tap.
            navigationInterface.openNavigationDrawer();
        }
    };

    /**
     * Implemented by the host to receive the chosen settings. The second parameter carries the
     * chat alert switch state.
     */
    public interface OnSettingChangeListener {
        void onSettingsChange(boolean notification, boolean chartAlert, boolean emailNotification);
    }
}
