package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import hubble.bubble.R;

/**
 * LinearLayout that acts as one button: a click spreads a translucent circle from the touch point
 * over the layout, and the ripple-complete listener is called when it has covered it.
 */
public class RippleEffectLinearLayout extends LinearLayout {

    private static final int RIPPLE_DURATION = 300;

    private Paint ripplePaint;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private ValueAnimator rippleAnimator;
    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleEffectLinearLayout(Context context) {
        super(context);
        init();
    }

    public RippleEffectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleEffectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(ContextCompat.getColor(getContext(), R.color.gold_hard_opac));
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener onRippleCompleteListener) {
        this.onRippleCompleteListener = onRippleCompleteListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The whole layout is one button, so its children never take the touch
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        startRipple();
        return super.performClick();
    }

    /**
     * A click while a ripple is running does not start a second one, so the listener is called
     * once for it.
     */
    private void startRipple() {
        if (rippleAnimator != null) {
            return;
        }
        // Grows until it reaches the corner farthest from the touch point
        float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
                Math.max(rippleY, getHeight() - rippleY));
        rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            invalidate();
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleAnimator = null;
                rippleRadius = 0;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleEffectLinearLayout.this);
                }
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleEffectLinearLayout rippleView);
    }
}
