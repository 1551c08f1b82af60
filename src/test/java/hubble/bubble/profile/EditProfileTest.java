/*
 * Checks the profile editing screen against the test server: the stored profile is loaded into the
 * fields, edits are sent, the answer is stored through ProfileWrapper and shown in the drawer
 * header. Each test signs in a user with its own phone number, starts MainActivity and reaches the
 * screen through openEditProfile, then reads its views from the returned screen. The city dialog
 * and the avatar picker are driven by hand. Results are read back from the stored profile, from
 * the avatar bytes served at the stored URL, and from the error bar that errorBar finds.
 */
package hubble.bubble.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.image_picker.FakeDevice;
import hubble.bubble.models.User;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.ValidateTextInputLayout;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ServerTest {

    @Test
    public void editedProfileIsSentStoredAndShownInTheDrawerHeader() throws Exception {
        User user = signedInUser("0502000001");
        // The fake device is installed before startMain, ahead of the avatar pick that
        // FakeDevice.pick answers below.
        FakeDevice.installWithImage(120, 80);
        MainActivity activity = startMain();
        View screen = openEditProfile(activity);
        // The fields start from the signed-in user's stored profile, in which this user lives in
        // Dnipro.
        assertEquals("Anna", field(screen, R.id.fragment_edit_profile_til_name).getText().toString());
        assertEquals("Koval", field(screen, R.id.fragment_edit_profile_til_last_name).getText().toString());
        assertEquals(user.getEmail(), field(screen, R.id.fragment_edit_profile_til_email).getText().toString());
        assertEquals("Dnipro", field(screen, R.id.fragment_edit_profile_til_address).getText().toString());

        field(screen, R.id.fragment_edit_profile_til_name).setText("Olena");
        field(screen, R.id.fragment_edit_profile_til_last_name).setText("Shevchenko");
        field(screen, R.id.fragment_edit_profile_til_email).setText("olena@example.com");
        screen.findViewById(R.id.et_address).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) cities.findViewById(R.id.lv_cities);
        // Clicking the name view of row 1 picks that city, and the stored profile later holds city
        // id 2 for it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_city_tv_name).performClick();
        cities.findViewById(R.id.dialog_tv_ok).performClick();
        screen.findViewById(R.id.fragment_edit_profile_imb_change_avatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = FakeDevice.pick(picker.intent);
        String avatar = picked.getStringExtra("imagePath");
        // receiveResult hands the picked image path to the screen as a successful picker result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        screen.findViewById(R.id.fragment_edit_profile_imb_save).performClick();

        // Saving finishes later, so the stored name is polled before the other stored fields are
        // read.
        waitFor(() -> "Olena".equals(ProfileWrapper.getMyProfile(activity).getName()));
        assertEquals("Profile updated", errorBar(screen));
        User stored = ProfileWrapper.getMyProfile(activity);
        assertEquals("Shevchenko", stored.getLastName());
        assertEquals("olena@example.com", stored.getEmail());
        assertEquals(2, stored.getCityId());
        assertTrue(stored.getAvaPath().startsWith(server.url()));
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(stored.getAvaPath()).build())
                .execute().body().bytes();
        // The avatar URL points at the test server, and the bytes it serves must equal the picked
        // file's bytes, so the upload sent the whole picture.
        assertArrayEquals(Files.readAllBytes(new File(avatar).toPath()), served);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.activity_main_rv_navigation);
        View header = drawer.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Olena", ((TextView) header.findViewById(R.id.header_nav_tv_name)).getText().toString());
        ImageView headerAvatar = (ImageView) header.findViewById(R.id.header_nav_iv_avatar);
        // The header must show the new name, and then the avatar once Glide has loaded it.
        waitFor(() -> showsLoadedPicture(headerAvatar));
    }

    @Test
    public void invalidInputAndNoInternetAreShownAndNothingIsStored() {
        signedInUser("0502000002");
        MainActivity activity = startMain();
        View screen = openEditProfile(activity);
        ValidateTextInputLayout name = (ValidateTextInputLayout) screen.findViewById(R.id.fragment_edit_profile_til_name);

        // An empty required field shows its error on the field and nothing is sent.
        name.getEditText().setText("");
        screen.findViewById(R.id.fragment_edit_profile_imb_save).performClick();
        // An empty name fails the field's own check with "Field is invalid", so nothing is sent.
        assertEquals("Field is invalid", String.valueOf(name.getError()));

        // A malformed email gets the server's 422 field message, shown in the error bar.
        name.getEditText().setText("Olena");
        field(screen, R.id.fragment_edit_profile_til_email).setText("olena@");
        screen.findViewById(R.id.fragment_edit_profile_imb_save).performClick();
        // The malformed email passes the local check and is rejected by the server, and its field
        // message reaches the error bar.
        waitFor(() -> "Email is not a valid email address.".equals(errorBar(screen)));

        // Once offline, a valid form fails with the offline message, and the stored name and email
        // are still the ones from sign-in.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        field(screen, R.id.fragment_edit_profile_til_email).setText("olena@example.com");
        screen.findViewById(R.id.fragment_edit_profile_imb_save).performClick();
        waitFor(() -> "No internet connection.".equals(errorBar(screen)));
        assertEquals("Anna", ProfileWrapper.getMyProfile(activity).getName());
        assertEquals("anna0502000002@example.com", ProfileWrapper.getMyProfile(activity).getEmail());
    }

    @Test
    public void okInTheCityDialogWithoutATapKeepsTheProfileCity() {
        signedInUser("0502000003");
        MainActivity activity = startMain();
        View screen = openEditProfile(activity);
        screen.findViewById(R.id.et_address).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with no row tapped leaves the address field on the profile's city.
        cities.findViewById(R.id.dialog_tv_ok).performClick();
        assertEquals("Dnipro", field(screen, R.id.fragment_edit_profile_til_address).getText().toString());
    }

    @Test
    public void aReusedCityRowPicksTheCityItNowShows() {
        signedInUser("0502000004");
        MainActivity activity = startMain();
        View screen = openEditProfile(activity);
        screen.findViewById(R.id.et_address).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) cities.findViewById(R.id.lv_cities);
        // A long list hands the row that scrolled out to the row that scrolls in.
        View row = list.getAdapter().getView(1, null, list);
        // The view built for position 1 is passed back as the convertView for position 3, and a
        // click on it must pick the city of position 3, not the one it was first built for.
        list.getAdapter().getView(3, row, list).findViewById(R.id.item_city_tv_name).performClick();
        cities.findViewById(R.id.dialog_tv_ok).performClick();
        assertEquals("Odesa", field(screen, R.id.fragment_edit_profile_til_address).getText().toString());
    }

    /** Glide shows the picture it loaded, cross-faded from the placeholder or straight from its cache. */
    private static boolean showsLoadedPicture(ImageView view) {
        // A cross-fade shows as a TransitionDrawable whose layer 1 is the incoming picture, while
        // a load from cache is set directly.
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return shown instanceof GlideDrawable;
    }

    /** The text of the ErrorNotification bar in a screen's root, or null. */
    public static String errorBar(View root) {
        // The bar is found by a tag equal to ErrorNotification's class name; the waits compare a
        // literal with equals, so a null result just keeps them waiting.
        TextView bar = (TextView) root.findViewWithTag(ErrorNotification.class.getName());
        return bar == null ? null : bar.getText().toString();
    }

    /** Taps the drawer header's edit button and waits for the screen. */
    public static View openEditProfile(MainActivity activity) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.activity_main_rv_navigation);
        // The header is adapter position 0 and has no view holder until the drawer is laid out, so
        // it is awaited first.
        waitFor(() -> drawer.findViewHolderForAdapterPosition(0) != null);
        drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header_nav_imb_edit_profile).performClick();
        // The edit screen is expected in the main fragment container, and that container's
        // fragment view is returned.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fl_fragment_container) instanceof EditProfileFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container).getView();
    }

    /**
     * Returns the text box inside a ValidateTextInputLayout; an id of any other kind of view
     * throws ClassCastException.
     */
    public static EditText field(View screen, int id) {
        return ((ValidateTextInputLayout) screen.findViewById(id)).getEditText();
    }

}
