package hubble.bubble.widgets;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * TextInputLayout for a field the user must fill in (the phone on the sign-in screen).
 */
public class RequiredTextInputLayout extends TextInputLayout {

    public RequiredTextInputLayout(Context context) {
        super(context);
    }

    public RequiredTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequiredTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
