package hubble.bubble.vectorimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base for icon views that draw themselves in onDraw. Subclasses call super.onDraw first, then
 * fill a path scaled to their current size.
 */
public class BaseVectorImg extends View {
    public BaseVectorImg(Context context) {
        super(context);
    }

    public BaseVectorImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVectorImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.

    }

    /**
     * Palette shared by every subclass. The fields are not final, so assigning one changes the
     * color of every icon on its next draw.
     */
    public static int hbGoldColor = Color.argb(255, 200, 185, 132);
    public static int hbBlackColor = Color.argb(255, 28, 28, 28);
    public static int hbWhite100Color = Color.argb(255, 255, 255, 255);
    /**
     * Alpha is out of 255: 26 is about 10%, 51 is 20% and 102 is 40%.
     */
    public static int hbWhite10Color = Color.argb(26, 255, 255, 255);
    public static int hbWhite40Color = Color.argb(102, 255, 255, 255);
    public static int hbWhite20Color = Color.argb(51, 255, 255, 255);
    public static int hbRedColor = Color.argb(255, 255, 0, 0);
    public static int menuIcobColor = Color.argb(255, 85, 89, 94);
    public static int hbLightGrayColor = Color.argb(255, 48, 48, 48);
    public static int hbPlaceholderGrayColor = Color.argb(255, 145, 145, 145);
    public static int menuTextColor = Color.argb(255, 221, 222, 222);
    public static int navigationBarColor = Color.argb(255, 248, 248, 248);
    public static int saleDescriptionColor = Color.argb(255, 192, 192, 192);
    public static int saleTitleColor = Color.argb(255, 70, 70, 70);
    public static int chatBackgroundColor = Color.argb(255, 243, 244, 241);
    public static int myMessageBackgroundColor = Color.argb(255, 229, 230, 223);
    public static int chatgeStatusColor = Color.argb(255, 235, 233, 219);
}
