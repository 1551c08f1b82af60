/*
 * Custom View that fills a white left-pointing arrow shape across its bounds. onDraw passes the
 * full view rectangle to drawBackImage. That method trims a horizontal band from the rectangle and
 * scales a fixed ten-point outline into the band. Every point is a fraction of the band's width
 * and height, so the shape stretches with the view's width and height independently.
 */
package hubble.bubble.vectorimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class BackVector extends BaseVectorImg {
    public BackVector(Context context) {
        super(context);
    }

    public BackVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackVector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is rebuilt from the current width and height on every draw, so a resize shows
        // up on the next invalidate without any cached geometry.
        drawBackImage(canvas, new RectF(0, 0, this.getWidth(), this.getHeight()));
    }

    /**
     * The band's top and bottom are fractions of the frame height, each rounded to a whole pixel
     * with floor(x + 0.5); the full width is used. For a 118 px tall view the top is floor(10.0005
     * + 0.5) = 10 and the bottom is floor(106.0006 + 0.5) = 106, which leaves a 96 px band.
     */
    private void drawBackImage(Canvas canvas, RectF frame) {
        //// Resize to Target Frame
        RectF canvasview = new RectF(frame.left, frame.top + ((float) Math.floor((frame.height() * 0.08475f) + 0.5f)), frame.right, frame.top + ((float) Math.floor((frame.height() * 0.89831f) + 0.5f)));
        RectF resizedFrame =
                new RectF(
                        canvasview.left, canvasview.top,
                        canvasview.left + ((float) Math.floor(canvasview.width() + 0.5f)),
                        canvasview.top + ((float) Math.floor(canvasview.height() + 0.5f)));

        //// CanvasView
        {
            //// back Drawing
            Path backPath = new Path();
            // Each point is canvasview's origin plus a fraction of its width and height. The
            // outline starts at the right edge on the upper side of the bar, which runs between
            // 0.43492 and 0.56049 of the height.
            backPath.moveTo(canvasview.left + canvasview.width(), canvasview.top + canvasview.height() * 0.43492f);
            backPath.lineTo(canvasview.left + canvasview.width() * 0.20339f, canvasview.top + canvasview.height() * 0.43492f);
            backPath.lineTo(canvasview.left + canvasview.width() * 0.48864f, canvasview.top + canvasview.height() * 0.09022f);
            backPath.lineTo(canvasview.left + canvasview.width() * 0.41525f, canvasview.top);
            // The tip on the left edge is at 0.49771, halfway between the bar's two edges, so the
            // tip is level with the bar's centre line.
            backPath.lineTo(canvasview.left, canvasview.top + canvasview.height() * 0.49771f);
            backPath.lineTo(canvasview.left + canvasview.width() * 0.41525f, canvasview.top + canvasview.height());
            backPath.lineTo(canvasview.left + canvasview.width() * 0.48864f, canvasview.top + canvasview.height() * 0.90978f);
            backPath.lineTo(canvasview.left + canvasview.width() * 0.20339f, canvasview.top + canvasview.height() * 0.56049f);
            backPath.lineTo(canvasview.left + canvasview.width(), canvasview.top + canvasview.height() * 0.56049f);
            backPath.lineTo(canvasview.left + canvasview.width(), canvasview.top + canvasview.height() * 0.43492f);
            backPath.close();
            Paint paint1 = new Paint();
            // The outline is one contour that never crosses itself, so the even-odd rule fills the
            // whole enclosed area.
            backPath.setFillType(Path.FillType.EVEN_ODD);
            paint1.setStyle(Paint.Style.FILL);
            // Opaque white from the static palette inherited from BaseVectorImg.
            paint1.setColor(hbWhite100Color);
            canvas.drawPath(backPath, paint1);
        }
    }
}
