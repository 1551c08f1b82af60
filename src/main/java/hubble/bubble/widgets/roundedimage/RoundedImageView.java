/*
 * Clips an ImageView's picture to a rectangle with rounded corners. The radius is read from
 * attributes when the view is built, and the clip path is rebuilt from it on each size change and
 * applied on every draw.
 */
package hubble.bubble.widgets.roundedimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import hubble.bubble.R;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners. The radius comes from
 * the imageCornerRadius attribute, 8dp by default.
 */
public class RoundedImageView extends ImageView {

    /**
     * In dp; init converts it to pixels.
     */
    private static final float DEFAULT_CORNER_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // E.g. 8dp on a density-3 screen gives 24px.
        float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CORNER_RADIUS_DP, getResources().getDisplayMetrics());
        // The one-argument constructor passes null attrs, so the attribute is absent and the
        // default radius is used.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_imageCornerRadius, defaultRadius);
        // The TypedArray must not be read after recycle, so the radius is copied out first.
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The rectangle covers the whole view, with the same radius on both axes, so every corner
        // is rounded alike.
        clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip to the image drawing alone.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
