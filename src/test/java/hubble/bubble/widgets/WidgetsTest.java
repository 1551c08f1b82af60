/*
 * Builds widgets in code on a bare Activity under Robolectric and checks how they behave without
 * layout attributes. The cases are a validating field layout, rounded drawing, a spinner with
 * neither title nor hint, progress tinting, and an error notification that must not keep its
 * closed screen reachable.
 */
package hubble.bubble.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hubble.bubble.utils.common_interfaces.Listable;
import hubble.bubble.widgets.listable_dialog.FontEditTextSpinner;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Widget cases that no screen of the app reaches. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new test object for each test, so every test gets a freshly set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFieldLayoutBuiltInCodeTakesAnyText() {
        ValidateTextInputLayout layout = new ValidateTextInputLayout(activity);
        EditText text = new EditText(activity);
        text.setText("Anna");
        layout.addView(text);
        activity.setContentView(layout);
        // A field holding non-empty text is expected to pass validation.
        assertTrue(layout.isValid());
    }

    @Test
    public void aRoundedLayoutBuiltInCodeDraws() {
        RoundedCornerLayout layout = new RoundedCornerLayout(activity);
        layout.layout(0, 0, 100, 50);
        // There is no assertion; the test passes when drawing a 100 by 50 layout onto a bitmap of
        // the same size throws nothing.
        layout.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aSpinnerWithNeitherTitleNorHintOpensItsList() {
        FontEditTextSpinner<Listable> spinner = new FontEditTextSpinner<>(activity);
        spinner.setItems(Collections.singletonList(new Listable() {
            public int getId() { return 1; }
            public String getLabel() { return "Dnipro"; }
            public boolean isChecked() { return false; }
            public void setChecked(boolean checked) { }
        }), false);
        // applyClick is expected to open the item list as a dialog even with no title or hint set.
        spinner.applyClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theProgressIsTintedWithWhiteOrTransparentAsGiven() {
        LoadingDataProgress progress = new LoadingDataProgress(activity);
        // setColor is expected to tint the indeterminate drawable's current frame with an SRC_IN
        // filter of the given color, for transparent as well as white.
        progress.setColor(Color.WHITE);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                progress.getIndeterminateDrawable().getCurrent().getColorFilter());
        progress.setColor(Color.TRANSPARENT);
        assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN),
                progress.getIndeterminateDrawable().getCurrent().getColorFilter());
    }

    @Test
    public void aNotificationLetsGoOfItsClosedScreenOnceItHasSlidAway() {
        WeakReference<Activity> screen = showNotificationAndCloseTheScreen();
        // Advances the main looper's clock by 4 seconds, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // System.gc is only a request to the JVM, so it is repeated up to ten times until the weak
        // reference clears.
        for (int i = 0; i < 10 && screen.get() != null; i++) {
            System.gc();
        }
        assertNull(screen.get());
    }

    /**
     * Kept in its own method so that no local of the test method still holds the controller, the
     * layout or the activity after it returns; only the weak reference leaves.
     */
    private static WeakReference<Activity> showNotificationAndCloseTheScreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        RelativeLayout root = new RelativeLayout(controller.get());
        controller.get().setContentView(root);
        new ErrorNotification(controller.get(), root, "No internet connection.").show();
        controller.pause().stop().destroy();
        return new WeakReference<>(controller.get());
    }
}
