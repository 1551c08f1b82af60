/*
 * Draws a round selectable button on a canvas and animates it with two ValueAnimators that run
 * from 0 to 1. One animator grows a translucent gold halo while a touch is held. The other shrinks
 * the inner gold dot as the button becomes selected. A touch down toggles the halo, and a touch up
 * inside the press area either starts the dot animation or, while the halo shows, sets
 * needStartCircleAnimation so the halo's end callback starts it. Selection flips in the dot
 * animator's start callback, and the listener hears the new state first.
 */
package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import hubble.bubble.R;

public class CustomRadioButton extends View {
    private Paint circlePaint;
    private Paint strokeCirclePaint;
    private Paint backgroundPaint;
    private Paint lightPaint;
    private boolean isShadowVisible;
    private boolean isSelected;
    private ValueAnimator shadowAnimator;
    private ValueAnimator circleAnimator;
    private int strokeColor;
    private int goldColor;

    private float pressedWidth;
    private float pressedHeight;
    private boolean needStartCircleAnimation;

    /**
     * Flips isShadowVisible on each start of the halo animator, including a reverse() from rest,
     * and turns the disc gold. The end callback restores the border colour only when the halo is
     * hidden and the button is unselected.
     */
    private AnimatorListenerAdapter shadowAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isShadowAnimationInProgress = true;
            isShadowVisible = !isShadowVisible;
            strokeCirclePaint.setColor(goldColor);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isShadowAnimationInProgress = false;
            if (!isShadowVisible) {
                if (!isSelected) {
                    strokeCirclePaint.setColor(strokeColor);
                }

            }
            // Set by a touch-up that came while the halo showed. It is cleared before starting, so
            // the next halo end does not repeat the change.
            if (needStartCircleAnimation) {
                needStartCircleAnimation = false;
                if (isSelected) {
                    startCircleOutAnimation();
                } else {
                    startCircleInAnimation();
                }
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener circleAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            CustomRadioButton.this.invalidate();
        }
    };

    private boolean isCircleAnimationInProgress;

    /**
     * isSelected flips when a dot animation starts, so it holds the state being animated towards.
     * The end callback gives a deselected disc its border colour back.
     */
    private AnimatorListenerAdapter circleAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isCircleAnimationInProgress = true;
            isSelected = !isSelected;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isCircleAnimationInProgress = false;
            if (!isSelected) {
                strokeCirclePaint.setColor(strokeColor);
            }
        }
    };
    private boolean isShadowAnimationInProgress;

    private ValueAnimator.AnimatorUpdateListener shadowAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            CustomRadioButton.this.invalidate();
        }
    };
    /**
     * Typed by CustomSwitchThumb's listener interface, not the one nested in this class.
     */
    private CustomSwitchThumb.OnSelectedChangeListener onSelectedChangeListener;

    public CustomRadioButton(Context context) {
        super(context);
        init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSelectedChangeListener(CustomSwitchThumb.OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    /**
     * Stores the opposite of the wanted state because the start callback flips it back. For
     * example, setSwitchSelected(true) sets false, calls startCircleInAnimation (which tells the
     * listener true and starts 0 to 1), and the start callback then makes isSelected true.
     */
    public void setSwitchSelected(boolean isSelected) {
        this.isSelected = !isSelected;
        if(!isSelected) {
            startCircleOutAnimation();
        } else {
            startCircleInAnimation();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Touches with x or y above 1.25 times these values count as outside. With the default of 0,
     * any positive coordinate is outside.
     */
    public void setPressedArea(float pressedWidth, float pressedHeight) {
        this.pressedHeight = pressedHeight;
        this.pressedWidth = pressedWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 100, cx is 50 and cx / 2 is 25 in integer division. The halo radius runs
        // from 25 to 50 as the shadow value goes from 0 to 1. The dot radius is (25 - 6 - 5) = 14
        // times (1 - dot value), so 0 once fully selected.
        int cx = getHeight() / 2;
        float radius = cx / 2 + (Float) shadowAnimator.getAnimatedValue() * (cx * 0.5f);
        float plugRadius = (float) (cx / 2 - 6 - cx / 2 / 5) * (1 - (Float) circleAnimator.getAnimatedValue());

        // The white base is drawn first, then the halo, then the filled disc of radius cx / 2, so
        // only a ring of halo outside the disc shows. The dot is drawn last, on top.
        canvas.drawCircle(cx, cx, cx / 2, backgroundPaint);
        canvas.drawCircle(cx, cx, radius, lightPaint);
        canvas.drawCircle(cx, cx, cx / 2, strokeCirclePaint);
        canvas.drawCircle(cx, cx, plugRadius, circlePaint);
    }

    /**
     * A down returns true so the view keeps receiving the gesture. An up outside the area returns
     * false and changes nothing, and other actions go to the default View handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean allowEvent = true;
        if (event.getAction() == MotionEvent.ACTION_MOVE
                && (event.getX() > pressedWidth * 1.25f || event.getY() > pressedHeight * 1.25f)) {
            if (isShadowVisible) {
                hideShadow();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShadowVisible) {
                hideShadow();
            } else {
                showShadow();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > pressedWidth * 1.25f || event.getY() > pressedHeight * 1.25f) {
                return false;
            }
            if (isShadowVisible) {
                // the circle animation starts once the shadow has faded out
                needStartCircleAnimation = true;
                hideShadow();
            } else {
                // No halo to wait for, so the current state picks the opposite animation right
                // away.
                if (isSelected) {
                    startCircleOutAnimation();
                } else {
                    startCircleInAnimation();
                }
                allowEvent = super.onTouchEvent(event);
            }
        } else {
            allowEvent = super.onTouchEvent(event);
        }
        return allowEvent;
    }

    /**
     * The halo takes 100 ms and the dot 150 ms, and each frame redraws through the update
     * listeners.
     */
    private void init() {
        shadowAnimator = ValueAnimator.ofFloat(0, 1);
        shadowAnimator.addUpdateListener(shadowAnimatorUpdateListener);
        shadowAnimator.addListener(shadowAnimatorListenerAdapter);
        shadowAnimator.setDuration(100);

        circleAnimator = ValueAnimator.ofFloat(0, 1);
        circleAnimator.addUpdateListener(circleAnimatorUpdateListener);
        circleAnimator.addListener(circleAnimatorListenerAdapter);
        circleAnimator.setDuration(150);

        strokeColor = ContextCompat.getColor(getContext(), R.color.switch_border_color);
        goldColor = ContextCompat.getColor(getContext(), R.color.gold);

        circlePaint = new Paint();
        circlePaint.setColor(goldColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        strokeCirclePaint = new Paint();
        strokeCirclePaint.setAntiAlias(true);
        strokeCirclePaint.setColor(strokeColor);
        strokeCirclePaint.setStyle(Paint.Style.FILL);

        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setColor(goldColor);
        lightPaint.setAlpha(128);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void showShadow() {
        shadowAnimator.start();
    }

    private void hideShadow() {
        shadowAnimator.reverse();
    }

    /**
     * A listener must be set beforehand, since it is called before the animator runs. The disc
     * turns gold at once.
     */
    private void startCircleInAnimation() {
        Log.e("in", "call");
        onSelectedChangeListener.onSelectedChange(true);
        circleAnimator.start();
        strokeCirclePaint.setColor(goldColor);
    }

    /**
     * reverse() plays the dot value from 1 back to 0, growing the dot again, while the disc stays
     * gold until the end callback.
     */
    private void startCircleOutAnimation() {
        Log.e("out", "call");
        onSelectedChangeListener.onSelectedChange(false);
        circleAnimator.reverse();
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(boolean isSelected);
    }
}
