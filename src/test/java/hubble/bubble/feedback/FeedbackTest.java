/*
 * Checks the feedback form reached from the drawer: name and email come prefilled from the
 * signed-in user, a valid send shows a confirmation dialog and empties all three fields, and
 * failed sends keep the message text. An empty message is read from the field's own error, while a
 * rejected email and a lost network are read through the shared error bar helper. openFeedback
 * starts the main activity, opens the Feedback item and returns the fragment's view once the
 * container shows it.
 */
package hubble.bubble.feedback;

import static hubble.bubble.profile.EditProfileTest.errorBar;
import static hubble.bubble.profile.EditProfileTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.widgets.ValidateTextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ServerTest {

    @Test
    public void feedbackIsSentThenTheSuccessDialogShowsAndTheFieldsAreCleared() {
        User user = signedInUser("0502000031");
        View screen = openFeedback();
        assertEquals("Anna", field(screen, R.id.fragment_feedback_til_name).getText().toString());
        // The email field holds the email of the user returned by signedInUser.
        assertEquals(user.getEmail(), field(screen, R.id.fragment_feedback_til_email).getText().toString());

        field(screen, R.id.fragment_feedback_til_message).setText("Great hookahs, thank you.");
        screen.findViewById(R.id.fragment_feedback_re_send).performClick();

        // The test waits until the newest dialog is an AlertDialog before reading its text from
        // the platform message view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your message has been sent. Thank you!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // All three fields are emptied after the success, the prefilled name and email included.
        assertEquals("", field(screen, R.id.fragment_feedback_til_name).getText().toString());
        assertEquals("", field(screen, R.id.fragment_feedback_til_email).getText().toString());
        assertEquals("", field(screen, R.id.fragment_feedback_til_message).getText().toString());
    }

    @Test
    public void invalidInputAndNoInternetAreShownAndTheTextIsKept() {
        signedInUser("0502000032");
        View screen = openFeedback();
        ValidateTextInputLayout message = (ValidateTextInputLayout) screen.findViewById(R.id.fragment_feedback_til_message);

        // An empty message shows its error on the field and nothing is sent.
        screen.findViewById(R.id.fragment_feedback_re_send).performClick();
        // The error is read right after the click with no wait, so the empty message is caught
        // before any send.
        assertNotNull(message.getError());

        // A malformed email gets the server's 422 field message, shown in the error bar.
        message.getEditText().setText("Hello");
        field(screen, R.id.fragment_feedback_til_email).setText("anna@");
        screen.findViewById(R.id.fragment_feedback_re_send).performClick();
        // The email passes the form's own checks and is rejected only by the send; the wait holds
        // until the bar shows that field message.
        waitFor(() -> "Email is not a valid email address.".equals(errorBar(screen)));

        // Clearing the active network makes the next send report no internet connection in the
        // error bar.
        shadowOf((ConnectivityManager) screen.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        field(screen, R.id.fragment_feedback_til_email).setText("anna@example.com");
        screen.findViewById(R.id.fragment_feedback_re_send).performClick();
        waitFor(() -> "No internet connection.".equals(errorBar(screen)));
        // The typed message stays in its field and no success dialog appears, so the user can send
        // again.
        assertEquals("Hello", message.getEditText().getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static View openFeedback() {
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.FEEDBACK);
        // The fragment is looked up again after this wait, because the container holds the
        // previous screen until the swap.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fl_fragment_container) instanceof FeedbackFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_fragment_container).getView();
    }
}
