/*
 * Sets a TextView's typeface from a font file in the app's assets, named by the fontName styled
 * attribute. The constructors that take attributes read that name and pass it to applyFont.
 * applyFont loads the font through a cache shared by every instance, so each asset path that loads
 * successfully is read from assets once per process.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import hubble.bubble.R;

import java.util.HashMap;

public class FontTextView extends AppCompatTextView {

    /**
     * Keyed by the asset path exactly as given in the attribute, for example "fonts/a.ttf"; being
     * static, it lives as long as the class.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();


    public FontTextView(Context context) {
        super(context);
        // This constructor has no attributes, so no font is applied and the inherited typeface
        // stays.
        applyFont(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    private String getFontNameFromAttrs(Context context, AttributeSet attrs) {
        String font = null;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        font = ta.getString(R.styleable.FontTextView_fontName);
        ta.recycle();
        return font;
    }

    private void applyFont(Context context, String font) {
        // A null or empty name leaves the current typeface unchanged.
        if (font != null && font.length() >= 1) {
            setTypeface(getTypeface(font, context));
        }
    }

    private Typeface getTypeface(String font, Context context) {
        Typeface typeface = fontCache.get(font);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), font);
            }
            catch (Exception e) {
                // A failed load is not cached, so the next view with this name tries again; here
                // null is handed to setTypeface.
                return null;
            }
            fontCache.put(font, typeface);
        }
        return typeface;
    }
}
