/*
 * Crops the image to a circle through the plain transformation's shared helpers, then strokes a
 * ring over the circle's edge. The border width and colour come from the constructor and are also
 * part of the cache id.
 */
package hubble.bubble.utils.glide_utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation: the centre square of the image cut to a circle, with a ring of
 * borderWidth pixels in borderColor along its edge.
 */
public class CropCircleWithBorderTransformation extends BitmapTransformation {

    private final int borderWidth;
    private final int borderColor;

    public CropCircleWithBorderTransformation(BitmapPool pool, int borderWidth, int borderColor) {
        super(pool);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = CropCircleTransformation.getSquare(pool, size);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, CropCircleTransformation.getShaderPaint(toTransform, size));

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(borderColor);
        // A stroke is centred on its path, so the radius is pulled in by half the width to keep
        // the ring inside; with size 200 and width 8 the ring spans radius 92 to 100.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        return result;
    }

    @Override
    public String getId() {
        // Different border settings give different ids, so Glide caches each result separately.
        return "CropCircleWithBorderTransformation(borderWidth=" + borderWidth + ", borderColor=" + borderColor + ")";
    }
}
