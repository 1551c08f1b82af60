/*
 * Draws the round thumb of a switch as a filled disc with a white dot and a translucent gold halo,
 * animated by two ValueAnimators that run from 0 to 1. A touch down shows or hides the halo. A
 * touch up inside the press area either starts the dot animation or, if the halo is up, defers it
 * through needStartCircleAnimation to the halo's end callback. The dot animator's start callback
 * flips isSelected, and the listener is told the new state just before each dot animation runs.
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

public class CustomSwitchThumb extends View {
    private Paint circlePaint;
    private Paint strokeCirclePaint;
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
     * Turns the disc gold whenever the halo starts. After the halo ends, the border colour returns
     * only if the halo was hidden and the thumb is unselected, and then any deferred selection
     * change starts.
     */
    private AnimatorListenerAdapter shadowAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isShadowAnimationInProgress = true;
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
            // Cleared before starting so the next halo end does not repeat the change. The state
            // before the flip picks the direction.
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
            CustomSwitchThumb.this.invalidate();
        }
    };

    private boolean isCircleAnimationInProgress;

    /**
     * isSelected flips on each start of the dot animator, so it names the state being animated
     * towards. At the end, an unselected thumb gets its border colour back.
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
            CustomSwitchThumb.this.invalidate();
        }
    };
    private OnSelectedChangeListener onSelectedChangeListener;

    public CustomSwitchThumb(Context context) {
        super(context);
        init();
    }

    public CustomSwitchThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSwitchThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    /**
     * Stores the inverse because the start callback flips it back. For example,
     * setSwitchSelected(false) sets true and calls startCircleOutAnimation, which tells the
     * listener false and reverses, and the flip leaves isSelected false.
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
    public CustomSwitchThumb(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Touch coordinates above 1.25 times these values count as outside; a width of 40, for
     * example, puts the edge at 50.
     */
    public void setPressedArea(float pressedWidth, float pressedHeight) {
        this.pressedHeight = pressedHeight;
        this.pressedWidth = pressedWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 100, cx is 50 and the halo radius goes from 25 to 50 with the shadow
        // value. The white dot is (25 - 6) = 19 times (1 - dot value), so it vanishes when fully
        // selected.
        int cx = getHeight() / 2;
        float radius = cx / 2 + (Float) shadowAnimator.getAnimatedValue() * (cx * 0.5f);
        float plugRadius = (float) (cx / 2 - 6) * (1 - (Float) circleAnimator.getAnimatedValue());

        // The disc is drawn over the halo's centre, so the halo shows only as a ring outside
        // radius cx / 2.
        canvas.drawCircle(cx, cx, radius, lightPaint);
        canvas.drawCircle(cx, cx, cx / 2, strokeCirclePaint);
        canvas.drawCircle(cx, cx, plugRadius, circlePaint);
    }

    /**
     * A down returns true so later events arrive. An up outside the area returns false without a
     * change, and other actions fall to the default handling.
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
                // No halo to wait for, so the opposite of the current state starts now.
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
     * The halo animation lasts 100 ms and the dot 150 ms, and each frame invalidates the view
     * through the update listeners.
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
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        strokeCirclePaint = new Paint();
        strokeCirclePaint.setAntiAlias(true);
        strokeCirclePaint.setColor(strokeColor);
        strokeCirclePaint.setStyle(Paint.Style.FILL);

        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setColor(goldColor);
        // Alpha 128 of 255 keeps the halo about half transparent.
        lightPaint.setAlpha(128);
    }

    /**
     * isShadowVisible records the halo's target state here, not in a start callback: turning a
     * running animator around fires none.
     */
    private void showShadow() {
        isShadowVisible = true;
        shadowAnimator.start();
    }

    /**
     * reverse() runs the halo back towards 0, from its current value if it is still running.
     */
    private void hideShadow() {
        isShadowVisible = false;
        shadowAnimator.reverse();
    }

    /**
     * A listener must be set first, since it is called every time. The disc goes gold at once, and
     * the dot shrinks as the value goes from 0 to 1.
     */
    private void startCircleInAnimation() {
        Log.e("in", "call");
        onSelectedChangeListener.onSelectedChange(true);
        circleAnimator.start();
        strokeCirclePaint.setColor(goldColor);
    }

    /**
     * The dot grows back as the value falls from 1 to 0. The disc keeps its gold until the dot
     * animator's end callback.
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
