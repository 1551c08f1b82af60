/*
 * Radio button whose button drawable is tinted from a two-state colour list, which every
 * constructor sets up.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import hubble.bubble.R;

/**
 * Radio button tinted gold when checked and grey when not.
 */
public class ColorableRadioButton extends AppCompatRadioButton {

    public ColorableRadioButton(Context context) {
        super(context);
        applyTint();
    }

    public ColorableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public ColorableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    private void applyTint() {
        // A state list uses the first entry whose states match, and the empty set matches every
        // state, so it must stay last or the checked colour would never show.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{ContextCompat.getColor(getContext(), R.color.gold),
                        ContextCompat.getColor(getContext(), R.color.light_grey)});
        // The AppCompat tint call also works on platform versions that have no native button
        // tinting.
        setSupportButtonTintList(colors);
    }
}
