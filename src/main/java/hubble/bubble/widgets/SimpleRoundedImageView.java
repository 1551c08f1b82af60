/*
 * Clips an ImageView's picture to the largest circle centred in the view; the circle path is
 * rebuilt whenever the size changes, and each draw uses it.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to the largest circle that fits in the view (chat avatars).
 */
public class SimpleRoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public SimpleRoundedImageView(Context context) {
        super(context);
    }

    public SimpleRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // Radius is half the shorter side, e.g. a 100x60 view gets a circle of radius 30 centred
        // at (50, 30).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the clip to the image drawing, leaving the canvas as it was for
        // later drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
