/*
 * Draws a progress ring that fills the view. A light grey full circle is drawn first. Over it goes
 * a gold arc that starts at the top and sweeps clockwise by progress over max. A black pointer dot
 * with a gold halo sits at the arc's end. The setters change a paint or a value and call
 * invalidate, and onDraw rebuilds the whole picture from the fields. setSmoothProgress runs a
 * ValueAnimator that feeds each frame through setProgress, so animated values are clamped and
 * redrawn the same way as direct ones.
 */
package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import hubble.bubble.R;
import hubble.bubble.history.HistoryAdapter;

/**
 * Progress ring: a full circle, an arc from the top clockwise for progress / max, and a pointer
 * with a halo at the arc's end.
 */
public class HookahProgress extends View {

    /**
     * Length of the setSmoothProgress animation, in milliseconds.
     */
    private static final int SMOOTH_DURATION = 1000;

    private Paint circlePaint;
    private Paint progressPaint;
    private Paint pointerPaint;
    private Paint pointerHaloPaint;
    /**
     * Reset on every onDraw rather than allocated, so drawing a frame creates no new RectF.
     */
    private final RectF circleRect = new RectF();
    /**
     * Pixel values set once in init from dp sizes, so the ring keeps the same physical size on
     * screens of any density.
     */
    private float strokeWidth;
    private float pointerRadius;
    private float pointerHaloRadius;

    /**
     * Default 100; onDraw treats a max of 0 or less as an empty arc instead of dividing by it.
     */
    private int max = 100;
    private int progress;
    /**
     * Written into the halo paint on every draw, so it replaces whatever alpha the halo color was
     * given.
     */
    private int pointerAlpha = 255;
    private int pointerAlphaOnTouch = 255;
    private boolean isTouchEnabled = true;
    /**
     * Kept so that a later setSmoothProgress call can cancel the animation still running.
     */
    private ValueAnimator smoothAnimator;

    public HookahProgress(Context context) {
        super(context);
        init();
    }

    public HookahProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HookahProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = dp(6);
        pointerRadius = dp(5);
        pointerHaloRadius = dp(9);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.gold));

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(Color.BLACK);

        pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerHaloPaint.setColor(ContextCompat.getColor(getContext(), R.color.gold));
    }

    /**
     * Converts dp to pixels with the current screen density, e.g. 6dp on a density-2 screen gives
     * 12px.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the halo so the pointer stays inside the view at any angle
        float radius = Math.min(cx, cy) - pointerHaloRadius;
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(circleRect, circlePaint);
        // The float multiply comes first, so integer progress and max do not truncate; e.g.
        // progress 25 of max 100 gives 90 degrees, an arc from the top (-90) to the right side.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        canvas.drawArc(circleRect, -90f, sweep, false, progressPaint);

        // 0 degrees is the top of the ring; the pointer sits where the arc ends
        double angle = Math.toRadians(sweep - 90f);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        pointerHaloPaint.setAlpha(pointerAlpha);
        // Halo first, then the smaller pointer on top of it, so the halo shows as a ring around
        // the dot.
        canvas.drawCircle(px, py, pointerHaloRadius, pointerHaloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        pointerHaloPaint.setColor(color);
        invalidate();
    }

    /**
     * Alpha of the pointer halo, 0 to 255.
     */
    public void setPointerAlpha(int alpha) {
        pointerAlpha = alpha;
        invalidate();
    }

    /**
     * Alpha of the pointer halo while the ring is touched, 0 to 255.
     */
    public void setPointerAlphaOnTouch(int alpha) {
        pointerAlphaOnTouch = alpha;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(int progress) {
        // E.g. with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    /**
     * Animates the progress from its current value to the given one over 1000 ms, then calls the
     * listener (may be null). A new call stops a running animation first.
     */
    public void setSmoothProgress(int progress, HistoryAdapter.AnimationEndListener listener) {
        if (smoothAnimator != null) {
            // ValueAnimator.cancel also runs the old animator's onAnimationEnd, so the earlier
            // caller's listener is still called, just before its target was reached.
            smoothAnimator.cancel();
        }
        // Starts from the current progress, so an interrupted animation carries on from where it
        // stopped; the target is clamped as in setProgress.
        smoothAnimator = ValueAnimator.ofInt(this.progress, Math.max(0, Math.min(progress, max)));
        smoothAnimator.setDuration(SMOOTH_DURATION);
        // Moves fast at first and slows as it nears the target.
        smoothAnimator.setInterpolator(new DecelerateInterpolator());
        smoothAnimator.addUpdateListener(animation -> setProgress((int) animation.getAnimatedValue()));
        smoothAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        smoothAnimator.start();
    }
}
