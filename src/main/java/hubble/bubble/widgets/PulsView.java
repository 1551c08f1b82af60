/*
 * Draws a gold, anti-aliased filled circle whose opacity follows a ValueAnimator ranging from 0 to
 * 1. init builds the paint and the animator for every constructor. onDraw reads the animator's
 * current value on each draw to set the circle's alpha.
 */
package hubble.bubble.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import hubble.bubble.R;

public class PulsView extends View {

    private Paint paint;
    private ValueAnimator animator;

    public PulsView(Context context) {
        super(context);
        init();
    }

    public PulsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PulsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PulsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha is 255 minus the animated value times 255: a value of 0 gives 255, 0.5 gives 127
        // after truncation, and 1 gives 0.
        paint.setAlpha((int) (255f - (Float)animator.getAnimatedValue() * 255f));
        // The radius is half the height, so in a view narrower than it is tall the circle is cut
        // at the sides. The centre coordinates are integer-divided before use.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paint);
    }

    private void init() {
        int color = ContextCompat.getColor(getContext(), R.color.gold);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        animator = ValueAnimator.ofFloat(0, 1);
    }
}
