package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import hubble.bubble.R;

/**
 * The ripple the RippleEffect layouts draw: a click spreads a translucent circle from the touch
 * point over the layout, and the given action runs when it has covered it.
 */
class RippleEffect {

    private static final int RIPPLE_DURATION = 300;

    private final View host;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private ValueAnimator rippleAnimator;

    RippleEffect(View host) {
        this.host = host;
        ripplePaint.setColor(ContextCompat.getColor(host.getContext(), R.color.gold_hard_opac));
        host.setClickable(true);
    }

    void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
        }
    }

    /**
     * A click while a ripple is running does not start a second one, so the action runs once for
     * it.
     */
    void start(Runnable onComplete) {
        if (rippleAnimator != null) {
            return;
        }
        // Grows until it reaches the corner farthest from the touch point
        float maxRadius = (float) Math.hypot(Math.max(rippleX, host.getWidth() - rippleX),
                Math.max(rippleY, host.getHeight() - rippleY));
        rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            host.invalidate();
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleAnimator = null;
                rippleRadius = 0;
                host.invalidate();
                onComplete.run();
            }
        });
        rippleAnimator.start();
    }

    void draw(Canvas canvas) {
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
