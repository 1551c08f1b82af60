/*
 * Sets a text field's typeface from a font file in the app's assets, named by the fontName
 * attribute. Loaded typefaces are kept in a static map keyed by that name and shared by all
 * instances.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import hubble.bubble.R;

import java.util.HashMap;

public class FontEditText extends EditText {

    public static HashMap<String, Typeface> fontCache = new HashMap<>();

    public FontEditText(Context context) {
        super(context);
        applyFont(context, getFontNameFromAttrs(context, null));
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    /**
     * Reads the name from the FontTextView styleable and recycles the TypedArray. Returns null
     * when the attribute is not set.
     */
    private String getFontNameFromAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView, 0, 0);
        String fontName = attributes.getString(R.styleable.FontTextView_fontName);
        attributes.recycle();
        return fontName;
    }

    private void applyFont(Context context, String fontName) {
        if (fontName != null && fontName.length() >= 1) {
            setTypeface(getTypeface(fontName, context));
        }
    }

    /**
     * Loads on the first request for a name and reuses the cached typeface after that. A failed
     * load returns null and is not cached, so it is tried again next time.
     */
    private Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;

    }
}
