/*
 * Tints a ProgressBar's indeterminate drawable with one color: the gold color resource by default,
 * or any color passed to setColor. Each constructor clears the custom color and applies the tint
 * at once. setColor stores the new color and reapplies it, so the drawable is retinted on every
 * change.
 */
package hubble.bubble.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import hubble.bubble.R;

public class LoadingDataProgress extends ProgressBar {

    /**
     * null means no custom color and selects the gold resource.
     */
    private Integer colorProgress;

    public LoadingDataProgress(Context context) {
        super(context);
        colorProgress = null;
        changeProgressBarColor();
    }

    public LoadingDataProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorProgress = null;
        changeProgressBarColor();
    }

    public LoadingDataProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorProgress = null;
        changeProgressBarColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingDataProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        colorProgress = null;
        changeProgressBarColor();
    }

    /**
     * Takes a packed ARGB int, for example Color.RED, which the format step turns into
     * "#ffff0000". Each call replaces the earlier color.
     */
    public void setColor(@ColorInt int colorProgress) {
        this.colorProgress = colorProgress;
        changeProgressBarColor();
    }

    private void changeProgressBarColor() {
        // Goes through a hex string of all 8 digits, e.g. 0x0000FF00 becomes "#0000ff00" before
        // parsing back.
        String colorString = String.format("#%08x", colorProgress == null ?
                ContextCompat.getColor(getContext(), R.color.gold) : colorProgress);
        // The drawable is mutated first so the color filter lands on this bar's drawable and not
        // on state shared with other drawables loaded from the same resource.
        getIndeterminateDrawable().mutate();
        // SRC_IN keeps the drawable's own alpha and replaces its color, so the spinner's shape
        // stays and only its color changes.
        getIndeterminateDrawable().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN);
    }
}
