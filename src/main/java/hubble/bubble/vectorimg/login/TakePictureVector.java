/*
 * Custom View that paints one gold shape into a centred box inside its bounds. onDraw hands the
 * full view rectangle to drawTakePictureImage. That method derives the box from fixed fractions of
 * the width and height, then traces nine closed contours scaled to the box into a single Path. The
 * fill rule is even-odd, so each contour flips filled and empty regions according to how deeply it
 * is nested. That is how the rim, the small ring and the concentric elliptical bands appear
 * without any stroke. Nothing is stored between draws.
 */
package hubble.bubble.vectorimg.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import hubble.bubble.vectorimg.BaseVectorImg;

public class TakePictureVector extends BaseVectorImg {

    /**
     * The three constructors mirror View's, so the class can be created in code or inflated from
     * layout XML, with or without a default style attribute.
     */
    public TakePictureVector(Context context) {
        super(context);
    }

    public TakePictureVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePictureVector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame runs from (0,0) to the view's current size, read at draw time.
        drawTakePictureImage(canvas, new RectF(0, 0, this.getWidth(), this.getHeight()));
    }

    /**
     * The box spans 0.20635–0.79365 of the width and 0.28571–0.71429 of the height, each edge
     * rounded with floor(x + 0.5), which keeps it centred with equal margins. For a 126 × 126
     * view: left floor(26.0001 + 0.5) = 26, right floor(99.9999 + 0.5) = 100, top floor(35.9995 +
     * 0.5) = 36, bottom floor(90.0005 + 0.5) = 90. That gives a 74 × 54 box, which is not square
     * even in a square view.
     */
    private void drawTakePictureImage(Canvas canvas, RectF frame) {
        //// Resize to Target Frame
        RectF canvasview = new RectF(frame.left + ((float) Math.floor((frame.width() * 0.20635f) + 0.5f)), frame.top + ((float) Math.floor((frame.height() * 0.28571f) + 0.5f)), frame.left + ((float) Math.floor((frame.width() * 0.79365f) + 0.5f)), frame.top + ((float) Math.floor((frame.height() * 0.71429f) + 0.5f)));
        RectF resizedFrame =
                new RectF(
                        canvasview.left, canvasview.top,
                        canvasview.left + ((float) Math.floor(canvasview.width() + 0.5f)),
                        canvasview.top + ((float) Math.floor(canvasview.height() + 0.5f)));

        //// CanvasView
        {
            // All nine contours go into one Path. Drawing them together is what lets the even-odd
            // rule cut holes where they nest; separate drawPath calls would each fill solid.
            Path path = new Path();
            // First contour is the outer outline, starting at the right end of the top edge (y =
            // 0.05566) and running left. Every x is left + fraction × width and every y is top +
            // fraction × height, so the outline stretches with the box's aspect.
            path.moveTo(canvasview.left + canvasview.width() * 0.97251f, canvasview.top + canvasview.height() * 0.05566f);
            path.lineTo(canvasview.left + canvasview.width() * 0.21924f, canvasview.top + canvasview.height() * 0.05566f);
            // At x = 0.21924 the outline climbs into a raised tab. The tab reaches y ≈ 0 between x
            // ≈ 0.055 and 0.219, then rejoins the top edge at x = 0.05489.
            path.lineTo(canvasview.left + canvasview.width() * 0.21924f, canvasview.top + canvasview.height() * 0.03714f);
            path.lineTo(canvasview.left + canvasview.width() * 0.21924f, canvasview.top + canvasview.height() * 0.03702f);
            // Short cubics round the tab's corners. A few control values fall just past 0 or 1,
            // such as -0.00014 on the next line. Curves may therefore bulge a fraction of a pixel
            // outside the box, since nothing clips drawing to it.
            path.cubicTo(canvasview.left + canvasview.width() * 0.21898f, canvasview.top + canvasview.height() * 0.01679f, canvasview.left + canvasview.width() * 0.20691f, canvasview.top + canvasview.height() * 0.00047f, canvasview.left + canvasview.width() * 0.19194f, canvasview.top + canvasview.height() * 0.00012f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.19185f, canvasview.top + canvasview.height() * 0.00012f, canvasview.left + canvasview.width() * 0.08324f, canvasview.top + canvasview.height() * -0.00014f, canvasview.left + canvasview.width() * 0.08228f, canvasview.top + canvasview.height() * 0.00012f);
            path.lineTo(canvasview.left + canvasview.width() * 0.0825f, canvasview.top + canvasview.height() * 0.0001f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.06766f, canvasview.top + canvasview.height() * 0.0008f, canvasview.left + canvasview.width() * 0.05568f, canvasview.top + canvasview.height() * 0.01672f, canvasview.left + canvasview.width() * 0.05491f, canvasview.top + canvasview.height() * 0.03677f);
            path.lineTo(canvasview.left + canvasview.width() * 0.05489f, canvasview.top + canvasview.height() * 0.05566f);
            path.lineTo(canvasview.left + canvasview.width() * 0.0275f, canvasview.top + canvasview.height() * 0.05566f);
            path.lineTo(canvasview.left + canvasview.width() * 0.02738f, canvasview.top + canvasview.height() * 0.05564f);
            // Top-left corner: the curve bends from the top edge onto the left side at x ≈ 0,
            // which then runs down to y ≈ 0.963.
            path.cubicTo(canvasview.left + canvasview.width() * 0.01353f, canvasview.top + canvasview.height() * 0.054f, canvasview.left + canvasview.width() * 0.00131f, canvasview.top + canvasview.height() * 0.06786f, canvasview.left + canvasview.width() * 0.0001f, canvasview.top + canvasview.height() * 0.08659f);
            path.cubicTo(canvasview.left + canvasview.width() * -4.0E-5f, canvasview.top + canvasview.height() * 0.08876f, canvasview.left + canvasview.width() * -3.0E-5f, canvasview.top + canvasview.height() * 0.09095f, canvasview.left + canvasview.width() * 0.00014f, canvasview.top + canvasview.height() * 0.09312f);
            path.lineTo(canvasview.left + canvasview.width() * 0.00011f, canvasview.top + canvasview.height() * 0.96283f);
            path.lineTo(canvasview.left + canvasview.width() * 0.0001f, canvasview.top + canvasview.height() * 0.96301f);
            // Bottom-left corner, two cubics, then the bottom edge runs right.
            path.cubicTo(canvasview.left + canvasview.width() * -0.00111f, canvasview.top + canvasview.height() * 0.98173f, canvasview.left + canvasview.width() * 0.00913f, canvasview.top + canvasview.height() * 0.99823f, canvasview.left + canvasview.width() * 0.02298f, canvasview.top + canvasview.height() * 0.99987f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.02459f, canvasview.top + canvasview.height() * 1.00006f, canvasview.left + canvasview.width() * 0.0262f, canvasview.top + canvasview.height() * 1.00004f, canvasview.left + canvasview.width() * 0.02781f, canvasview.top + canvasview.height() * 0.99981f);
            path.lineTo(canvasview.left + canvasview.width() * 0.97251f, canvasview.top + canvasview.height() * 0.99985f);
            path.lineTo(canvasview.left + canvasview.width() * 0.97256f, canvasview.top + canvasview.height() * 0.99986f);
            // Bottom-right corner, then the right side runs up to y ≈ 0.093.
            path.cubicTo(canvasview.left + canvasview.width() * 0.98644f, canvasview.top + canvasview.height() * 1.0015f, canvasview.left + canvasview.width() * 0.99869f, canvasview.top + canvasview.height() * 0.98762f, canvasview.left + canvasview.width() * 0.9999f, canvasview.top + canvasview.height() * 0.96884f);
            path.cubicTo(canvasview.left + canvasview.width() * 1.00003f, canvasview.top + canvasview.height() * 0.96686f, canvasview.left + canvasview.width() * 1.00003f, canvasview.top + canvasview.height() * 0.96487f, canvasview.left + canvasview.width() * 0.9999f, canvasview.top + canvasview.height() * 0.9629f);
            path.lineTo(canvasview.left + canvasview.width() * 0.9999f, canvasview.top + canvasview.height() * 0.09268f);
            path.lineTo(canvasview.left + canvasview.width() * 0.9999f, canvasview.top + canvasview.height() * 0.09261f);
            // Top-right corner, ending at the start point, so close() adds no visible segment.
            path.cubicTo(canvasview.left + canvasview.width() * 1.00112f, canvasview.top + canvasview.height() * 0.07384f, canvasview.left + canvasview.width() * 0.99084f, canvasview.top + canvasview.height() * 0.05729f, canvasview.left + canvasview.width() * 0.97696f, canvasview.top + canvasview.height() * 0.05565f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.97549f, canvasview.top + canvasview.height() * 0.05548f, canvasview.left + canvasview.width() * 0.97402f, canvasview.top + canvasview.height() * 0.05548f, canvasview.left + canvasview.width() * 0.97256f, canvasview.top + canvasview.height() * 0.05565f);
            path.lineTo(canvasview.left + canvasview.width() * 0.97251f, canvasview.top + canvasview.height() * 0.05566f);
            path.close();
            // Second contour is a small rectangle spanning x 0.09598–0.17815 and y
            // 0.03714–0.07417. It straddles the tab's lower edge at 0.05566. Both of its parts lie
            // inside the outer outline only, so the crossing count there is 2 and the whole
            // rectangle is cut out as a hole.
            path.moveTo(canvasview.left + canvasview.width() * 0.09598f, canvasview.top + canvasview.height() * 0.03714f);
            path.lineTo(canvasview.left + canvasview.width() * 0.17815f, canvasview.top + canvasview.height() * 0.03714f);
            path.lineTo(canvasview.left + canvasview.width() * 0.17815f, canvasview.top + canvasview.height() * 0.07417f);
            path.lineTo(canvasview.left + canvasview.width() * 0.09598f, canvasview.top + canvasview.height() * 0.07417f);
            path.lineTo(canvasview.left + canvasview.width() * 0.09598f, canvasview.top + canvasview.height() * 0.03714f);
            path.close();
            // Third contour is a large rectangle inset to 0.0412–0.95881 across and 0.1112–0.94431
            // down. Inside the outer outline its count is 2, so its interior is empty and only a
            // rim of the outer shape stays gold. Even-odd ignores which way a contour is traced,
            // so the order of its corners does not matter.
            path.moveTo(canvasview.left + canvasview.width() * 0.95881f, canvasview.top + canvasview.height() * 0.94431f);
            path.lineTo(canvasview.left + canvasview.width() * 0.0412f, canvasview.top + canvasview.height() * 0.94431f);
            path.lineTo(canvasview.left + canvasview.width() * 0.0412f, canvasview.top + canvasview.height() * 0.1112f);
            path.lineTo(canvasview.left + canvasview.width() * 0.95881f, canvasview.top + canvasview.height() * 0.1112f);
            path.lineTo(canvasview.left + canvasview.width() * 0.95881f, canvasview.top + canvasview.height() * 0.94431f);
            path.close();
            // Fourth contour is a rounded rectangle spanning 0.726–0.904 across and 0.167–0.333
            // down. It lies inside the inset rectangle, so its area is at count 3 and is filled.
            path.moveTo(canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.33336f);
            path.lineTo(canvasview.left + canvasview.width() * 0.87664f, canvasview.top + canvasview.height() * 0.33336f);
            path.lineTo(canvasview.left + canvasview.width() * 0.8768f, canvasview.top + canvasview.height() * 0.33335f);
            // Each rounded corner is one cubic, joined by straight edges near x 0.904 and 0.726
            // and y 0.333 and 0.167.
            path.cubicTo(canvasview.left + canvasview.width() * 0.8917f, canvasview.top + canvasview.height() * 0.3323f, canvasview.left + canvasview.width() * 0.90352f, canvasview.top + canvasview.height() * 0.31603f, canvasview.left + canvasview.width() * 0.90404f, canvasview.top + canvasview.height() * 0.29588f);
            path.lineTo(canvasview.left + canvasview.width() * 0.90403f, canvasview.top + canvasview.height() * 0.20377f);
            path.lineTo(canvasview.left + canvasview.width() * 0.90402f, canvasview.top + canvasview.height() * 0.20369f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.903f, canvasview.top + canvasview.height() * 0.18389f, canvasview.left + canvasview.width() * 0.89134f, canvasview.top + canvasview.height() * 0.16813f, canvasview.left + canvasview.width() * 0.87669f, canvasview.top + canvasview.height() * 0.16674f);
            path.lineTo(canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.16674f);
            path.lineTo(canvasview.left + canvasview.width() * 0.75321f, canvasview.top + canvasview.height() * 0.16675f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.73832f, canvasview.top + canvasview.height() * 0.1678f, canvasview.left + canvasview.width() * 0.72649f, canvasview.top + canvasview.height() * 0.18407f, canvasview.left + canvasview.width() * 0.72597f, canvasview.top + canvasview.height() * 0.20422f);
            path.lineTo(canvasview.left + canvasview.width() * 0.72598f, canvasview.top + canvasview.height() * 0.29633f);
            path.lineTo(canvasview.left + canvasview.width() * 0.72598f, canvasview.top + canvasview.height() * 0.29634f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.72726f, canvasview.top + canvasview.height() * 0.31603f, canvasview.left + canvasview.width() * 0.73881f, canvasview.top + canvasview.height() * 0.33164f, canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.33336f);
            path.close();
            // Fifth contour is a plain rectangle, 0.75337–0.87664 by 0.20377–0.29633, inside the
            // rounded one. Count 4 empties it, which leaves a gold ring about 0.027 of the width
            // thick at the sides and 0.037 of the height at top and bottom.
            path.moveTo(canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.20377f);
            path.lineTo(canvasview.left + canvasview.width() * 0.87664f, canvasview.top + canvasview.height() * 0.20377f);
            path.lineTo(canvasview.left + canvasview.width() * 0.87664f, canvasview.top + canvasview.height() * 0.29633f);
            path.lineTo(canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.29633f);
            path.lineTo(canvasview.left + canvasview.width() * 0.75337f, canvasview.top + canvasview.height() * 0.20377f);
            path.close();
            // Sixth contour is an ellipse centred at (0.5, 0.52776) with half-width 0.22598 and
            // half-height 0.30548. It is traced as four cubics, starting from its top point. At y
            // 0.333 its right edge is near x 0.674, short of the rounded rectangle's 0.726, so the
            // two shapes do not overlap. The ellipse sits at count 3 and is filled.
            path.moveTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.22228f);
            path.lineTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.22228f);
            // Each quarter places its control points 0.5523 of a semi-axis from the end points
            // along the tangent. For example, (0.62481 − 0.5) / 0.22598 ≈ 0.552 and (0.52776 −
            // 0.35905) / 0.30548 ≈ 0.552. This is the usual constant for approximating a quarter
            // ellipse with one cubic.
            path.cubicTo(canvasview.left + canvasview.width() * 0.62481f, canvasview.top + canvasview.height() * 0.22228f, canvasview.left + canvasview.width() * 0.72598f, canvasview.top + canvasview.height() * 0.35905f, canvasview.left + canvasview.width() * 0.72598f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.72598f, canvasview.top + canvasview.height() * 0.69646f, canvasview.left + canvasview.width() * 0.62481f, canvasview.top + canvasview.height() * 0.83323f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.83323f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.3752f, canvasview.top + canvasview.height() * 0.83323f, canvasview.left + canvasview.width() * 0.27402f, canvasview.top + canvasview.height() * 0.69646f, canvasview.left + canvasview.width() * 0.27402f, canvasview.top + canvasview.height() * 0.52776f);
            path.lineTo(canvasview.left + canvasview.width() * 0.27402f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.27402f, canvasview.top + canvasview.height() * 0.35905f, canvasview.left + canvasview.width() * 0.3752f, canvasview.top + canvasview.height() * 0.22228f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.22228f);
            path.close();
            // Seventh contour is a smaller ellipse on the same centre, with semi-axes 0.18499 and
            // 0.24994. At count 4 it empties its interior, leaving a filled band between it and
            // the sixth contour.
            path.moveTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.27782f);
            path.lineTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.27782f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.60212f, canvasview.top + canvasview.height() * 0.27782f, canvasview.left + canvasview.width() * 0.6849f, canvasview.top + canvasview.height() * 0.38972f, canvasview.left + canvasview.width() * 0.6849f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.6849f, canvasview.top + canvasview.height() * 0.66579f, canvasview.left + canvasview.width() * 0.60212f, canvasview.top + canvasview.height() * 0.77769f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.77769f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.39789f, canvasview.top + canvasview.height() * 0.77769f, canvasview.left + canvasview.width() * 0.31511f, canvasview.top + canvasview.height() * 0.66579f, canvasview.left + canvasview.width() * 0.31511f, canvasview.top + canvasview.height() * 0.52776f);
            path.lineTo(canvasview.left + canvasview.width() * 0.31511f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.31511f, canvasview.top + canvasview.height() * 0.38972f, canvasview.left + canvasview.width() * 0.39789f, canvasview.top + canvasview.height() * 0.27782f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.27782f);
            path.close();
            // Eighth contour has semi-axes 0.14381 and 0.1944. It is back at count 5 and filled,
            // so a second gold band appears inside the empty one.
            path.moveTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.33336f);
            path.lineTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.33336f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.57943f, canvasview.top + canvasview.height() * 0.33336f, canvasview.left + canvasview.width() * 0.64381f, canvasview.top + canvasview.height() * 0.42039f, canvasview.left + canvasview.width() * 0.64381f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.64381f, canvasview.top + canvasview.height() * 0.63512f, canvasview.left + canvasview.width() * 0.57943f, canvasview.top + canvasview.height() * 0.72215f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.72215f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.42058f, canvasview.top + canvasview.height() * 0.72215f, canvasview.left + canvasview.width() * 0.3562f, canvasview.top + canvasview.height() * 0.63512f, canvasview.left + canvasview.width() * 0.3562f, canvasview.top + canvasview.height() * 0.52776f);
            path.lineTo(canvasview.left + canvasview.width() * 0.3562f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.3562f, canvasview.top + canvasview.height() * 0.42039f, canvasview.left + canvasview.width() * 0.42058f, canvasview.top + canvasview.height() * 0.33336f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.33336f);
            path.close();
            // Ninth and last contour has semi-axes 0.11642 and 0.15737 and sits at count 6, so the
            // centre of the ellipse stack stays empty. Adding or removing any contour flips every
            // region nested inside it.
            path.moveTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.37039f);
            path.lineTo(canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.37039f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.5643f, canvasview.top + canvasview.height() * 0.37039f, canvasview.left + canvasview.width() * 0.61642f, canvasview.top + canvasview.height() * 0.44084f, canvasview.left + canvasview.width() * 0.61642f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.61642f, canvasview.top + canvasview.height() * 0.61467f, canvasview.left + canvasview.width() * 0.5643f, canvasview.top + canvasview.height() * 0.68512f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.68512f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.43571f, canvasview.top + canvasview.height() * 0.68512f, canvasview.left + canvasview.width() * 0.38359f, canvasview.top + canvasview.height() * 0.61467f, canvasview.left + canvasview.width() * 0.38359f, canvasview.top + canvasview.height() * 0.52776f);
            path.lineTo(canvasview.left + canvasview.width() * 0.38359f, canvasview.top + canvasview.height() * 0.52776f);
            path.cubicTo(canvasview.left + canvasview.width() * 0.38359f, canvasview.top + canvasview.height() * 0.44084f, canvasview.left + canvasview.width() * 0.43571f, canvasview.top + canvasview.height() * 0.37039f, canvasview.left + canvasview.width() * 0.5f, canvasview.top + canvasview.height() * 0.37039f);
            path.close();
            Paint paint1 = new Paint();
            // With even-odd, each nesting level flips between filled and empty regardless of a
            // contour's direction. Under the default winding rule the result would instead depend
            // on which way each contour is traced.
            path.setFillType(Path.FillType.EVEN_ODD);
            paint1.setStyle(Paint.Style.FILL);
            // Opaque gold from the palette inherited from BaseVectorImg.
            paint1.setColor(hbGoldColor);
            // One call paints every contour. The gold areas are the outer rim, the ring around the
            // top-right rectangle and two bands of the ellipse stack.
            canvas.drawPath(path, paint1);

        }
    }
}
