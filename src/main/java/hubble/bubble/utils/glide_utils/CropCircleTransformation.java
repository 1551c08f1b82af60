/*
 * Glide 3 transformation that takes the middle square of an image and paints it as a circle on a
 * transparent square. Its two static helpers are shared with the bordered variant.
 */
package hubble.bubble.utils.glide_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation: the centre square of the image cut to a circle.
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(BitmapPool pool) {
        super(pool);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output side is the source's shorter side, not outWidth or outHeight; e.g. 400x300
        // gives 300x300.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = getSquare(pool, size);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, getShaderPaint(toTransform, size));
        return result;
    }

    static Bitmap getSquare(BitmapPool pool, int size) {
        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null)
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A pooled bitmap can still hold old pixels, so it is cleared; the corners outside the
        // circle stay transparent.
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * A paint that fills with the source, moved so its centre square sits at (0, 0).
     */
    static Paint getShaderPaint(Bitmap source, int size) {
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts by half the excess on each axis: for 400x300 the shift is (-50, 0), so source
        // columns 50 to 349 land on 0 to 299.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }

    @Override
    public String getId() {
        // Glide 3 uses this as the cache key; it is constant because the transformation has no
        // settings.
        return "CropCircleTransformation()";
    }
}
