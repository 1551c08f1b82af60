/*
 * Builds a toggle from an inflated track view and a CustomSwitchThumb, taking over all touch input
 * and handing it to the thumb. When the thumb reports a change, the state is stored, the outer
 * listener is told, and the thumb slides while the track's background transition runs alongside. A
 * selection set before the first layout with a non-zero width is only stored. The layout listener
 * passes it to the thumb once the size is known.
 */
package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import hubble.bubble.R;

public class SettingsSwitch extends RelativeLayout {

    private View vTrack;
    private CustomSwitchThumb customSwitchThumb;

    private OnSelectedChangeListener onChangeListener;

    private boolean isSwitchSelected;
    /**
     * Becomes true once a layout pass reports a non-zero width. Until then the thumb has no
     * pressed area and selection changes are only stored.
     */
    private boolean isInitialised;

    /**
     * Field initialisers like this run before any constructor body, so the listeners exist when
     * init registers them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A layout pass with zero width is ignored, and the listener stays registered for the
            // next one.
            if (getWidth() != 0) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isInitialised = true;
                // The thumb gets the whole switch's size, since it receives every touch made
                // anywhere on this layout.
                customSwitchThumb.setPressedArea(getWidth(), getHeight());
                if (isSwitchSelected) {
                    customSwitchThumb.setSwitchSelected(true);
                }
            }
        }
    };

    /**
     * Fires on changes reported by the thumb; the outer listener is told before the slide starts.
     */
    private CustomSwitchThumb.OnSelectedChangeListener onSelectedChangeListener = new CustomSwitchThumb.OnSelectedChangeListener() {
        @Override
        public void onSelectedChange(boolean isSelected) {
            SettingsSwitch.this.isSwitchSelected = isSelected;
            if (onChangeListener != null) {
                onChangeListener.onSelectedChange(isSelected);
            }
            // Selecting slides the thumb right by half its own height, for example 20 px for a 40
            // px tall thumb; deselecting returns it to 0. Both slides take 200 ms.
            customSwitchThumb.animate()
                    .translationX(isSelected ? customSwitchThumb.getHeight() / 2 : 0)
                    .setDuration(200)
                    .setListener(animatorListenerAdapter);
        }
    };

    private AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The track's background must be a TransitionDrawable or this cast throws. Its 200 ms
            // transition matches the slide, running forward on select and reversed on deselect.
            TransitionDrawable transitionDrawable = (TransitionDrawable) vTrack.getBackground();
            if (isSwitchSelected) {
                transitionDrawable.startTransition(200);
            } else {
                transitionDrawable.reverseTransition(200);
            }
        }
    };

    public SettingsSwitch(Context context) {
        super(context);
        init();
    }

    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SettingsSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OnSelectedChangeListener getOnChangeListener() {
        return onChangeListener;
    }

    public void setOnChangeListener(OnSelectedChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public boolean isSwitchSelected() {
        return isSwitchSelected;
    }

    /**
     * Before initialisation only the flag changes; the layout listener later applies it to the
     * thumb.
     */
    public void setSwitchSelected(boolean switchSelected) {
        isSwitchSelected = switchSelected;
        if (isInitialised) {
            customSwitchThumb.setSwitchSelected(switchSelected);
        }
    }

    private void init() {
        // The layout is inflated without attaching and then added by hand, so its root becomes a
        // child of this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_switch, this, false);
        vTrack = rootView.findViewById(R.id.layout_settings_switch_v_track);
        customSwitchThumb = (CustomSwitchThumb) rootView.findViewById(R.id.layout_settings_switch_v_thumb);
        customSwitchThumb.setOnSelectedChangeListener(onSelectedChangeListener);
        addView(rootView);
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children and sent to onTouchEvent below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb receives the event in this layout's coordinates. Its return value decides
        // whether the rest of the gesture keeps coming here.
        return customSwitchThumb.onTouchEvent(event);
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(boolean isSelected);
    }
}
