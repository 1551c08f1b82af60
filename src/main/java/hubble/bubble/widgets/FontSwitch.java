/*
 * Applies to a switch a typeface loaded from the assets by the name in its fontName attribute,
 * caching each loaded typeface in a private static map keyed by name.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import hubble.bubble.R;

import java.util.HashMap;

public class FontSwitch extends SwitchCompat {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * No attributes here, so the default typeface stays.
     */
    public FontSwitch(Context context) {
        super(context);
    }

    public FontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    public FontSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, getFontNameFromAttrs(context, attrs));
    }

    private String getFontNameFromAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView, 0, 0);
        String fontName = attributes.getString(R.styleable.FontTextView_fontName);
        attributes.recycle();
        return fontName;
    }

    /**
     * A missing or empty name leaves the switch's typeface as it is.
     */
    private void applyFont(Context context, String fontName) {
        if (fontName != null && fontName.length() >= 1) {
            setTypeface(getTypeface(fontName, context));
        }
    }

    /**
     * Cached after the first successful load. A load that throws returns null and is not cached,
     * so it is retried on later calls.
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
