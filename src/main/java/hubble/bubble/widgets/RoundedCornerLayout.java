/*
 * Draws a FrameLayout's content with rounded corners and an edge strip cut away, over a fade
 * drawable. In draw, the fade goes straight onto the real canvas and the layout with its children
 * goes onto an offscreen bitmap. An alpha mask then erases the offscreen pixels outside a rounded
 * rectangle, and the result is laid over the fade. stackTo picks the side left square, and the
 * opposite side is rounded and inset by fadeHeight, so the fade shows there. The mask depends only
 * on these settings and the canvas size.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import hubble.bubble.R;

public class RoundedCornerLayout extends FrameLayout {

    /**
     * These are compared with the int read from the stackTo attribute; BOTTOM is used when the
     * attribute is absent or attrs is null.
     */
    private static final int BOTTOM = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int LEFT = 3;

    /**
     * Static, so each instance's init overwrites it for all instances; its value is in px.
     */
    private static float CORNER_RADIUS = 20f;

    private float cornerRadius;
    private Paint paint;
    private Paint maskPaint;
    private Bitmap maskBitmap;
    private int stackTo;
    /**
     * Size in px of the strip cut from the content on the side opposite stackTo; init overwrites
     * this initial value.
     */
    private int fadeHeight = 3;
    private Drawable fade;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        fade = context.getResources().getDrawable(R.drawable.fade_gradient);
        CORNER_RADIUS = context.getResources().getDimension(R.dimen.corner_radius);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersLayout, defStyle, 0);
        stackTo = a.getInt(R.styleable.RoundedCornersLayout_stackTo, BOTTOM);
        // The fade height defaults to 3 px.
        fadeHeight = a.getDimensionPixelSize(R.styleable.RoundedCornersLayout_fadeHeight, 3);
        // Replaces the fade_gradient drawable loaded above with the attribute's drawable, if set.
        if (a.hasValue(R.styleable.RoundedCornersLayout_fadeDrawable)) {
            fade = a.getDrawable(R.styleable.RoundedCornersLayout_fadeDrawable);
        }
        a.recycle();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getDimension has already scaled the radius to px, so it is taken as it is.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, CORNER_RADIUS, metrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the will-not-draw flag that a FrameLayout sets by default. With that flag set,
        // the framework may skip this view's draw, and the masking below would not run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size ARGB bitmap is allocated on every draw and holds the content before
        // masking.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        // Each bound doubles the canvas along one axis, so only half the gradient falls on screen.
        // For BOTTOM on a 100 px tall canvas the bounds run from 0 to 200, showing the gradient's
        // top half. A stackTo outside 0..3 leaves the previous bounds in place.
        switch (stackTo) {
            case BOTTOM:
                fade.setBounds(0, 0, canvas.getWidth(), canvas.getHeight() * 2);
                break;
            case TOP:
                fade.setBounds(0, canvas.getHeight() * -1, canvas.getWidth(), canvas.getHeight());
                break;
            case LEFT:
                fade.setBounds(canvas.getWidth() * -1, 0, canvas.getWidth(), canvas.getHeight());
                break;
            case RIGHT:
                fade.setBounds(0, 0, canvas.getWidth() * 2, canvas.getHeight());
                break;
        }
        // The fade is drawn on the real canvas before the content is composited, so it ends up
        // behind it.
        fade.draw(canvas);
        super.draw(offscreenCanvas);

        // The mask is built at the first draw's size and reused until the size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        // Where the mask is opaque, the CLEAR paint wipes the offscreen pixels, leaving only the
        // content inside the rounded rectangle.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
    }

    /**
     * Builds an alpha-only mask by drawing an opaque full rectangle and then clearing the kept
     * region as a rounded rectangle that runs past the bitmap on the stackTo side. That side stays
     * square, while corners on the opposite side are rounded and a fadeHeight strip there stays
     * opaque. For LEFT and RIGHT, the bottom strip stays opaque too.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        // A stackTo outside 0..3 matches no branch, so nothing is cleared and the full mask erases
        // all content.
        if (stackTo == RIGHT) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(new RectF(fadeHeight, 0, width * 2, height - fadeHeight), cornerRadius, cornerRadius, paint);
        } else if (stackTo == LEFT) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(new RectF(width * -1, 0, width - fadeHeight , height - fadeHeight), cornerRadius, cornerRadius, paint);
        } else if (stackTo == TOP) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(new RectF(0, height * -1, width, height - fadeHeight), cornerRadius, cornerRadius, paint);
        } else if (stackTo == BOTTOM) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // For example, at 100x100 px with fadeHeight 3 the kept region runs from y 3 to 200.
            // Rows 0 to 2 are erased, the top corners are rounded, and the bottom corners lie off
            // the bitmap and stay square.
            canvas.drawRoundRect(new RectF(0, fadeHeight, width, height * 2), cornerRadius, cornerRadius, paint);
        }

        return mask;
    }
}
