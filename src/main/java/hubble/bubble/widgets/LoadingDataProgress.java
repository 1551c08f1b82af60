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

/**
 * Progress bar whose indeterminate drawable is tinted gold by default or with a color from
 * setColor.
 */
public class LoadingDataProgress extends ProgressBar {

    /**
     * -1 means no custom color and selects the gold resource. Color.WHITE is also -1, so passing
     * it selects gold as well.
     */
    private int colorProgress;

    public LoadingDataProgress(Context context) {
        super(context);
        colorProgress = -1;
        changeProgressBarColor();
    }

    public LoadingDataProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorProgress = -1;
        changeProgressBarColor();
    }

    public LoadingDataProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorProgress = -1;
        changeProgressBarColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingDataProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        colorProgress = -1;
        changeProgressBarColor();
    }

    public void setColor(@ColorInt int colorProgress) {
        this.colorProgress = colorProgress;
        changeProgressBarColor();
    }

    private void changeProgressBarColor() {
        // Goes through a hex string, e.g. 0xFF00FF00 becomes "#ff00ff00" before parsing back.
        String colorString = "#" + Integer.toHexString(colorProgress == -1 ?
                ContextCompat.getColor(getContext(), R.color.gold) : colorProgress);
        // Mutated first so the tint stays on this bar's drawable and is not shared with other bars
        // using the same drawable.
        getIndeterminateDrawable().mutate();
        getIndeterminateDrawable().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN);
    }
}
