package hubble.bubble.widgets;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Widget cases that no screen of a job reaches. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFieldLayoutBuiltInCodeTakesAnyText() {
        ValidateTextInputLayout layout = new ValidateTextInputLayout(activity);
        EditText text = new EditText(activity);
        text.setText("Anna");
        layout.addView(text);
        activity.setContentView(layout);
        assertTrue(layout.isValid());
    }
}
