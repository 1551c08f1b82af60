package hubble.bubble.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through digits and the separators the phone and card formats use ('+', ' ', '-'); other
 * characters are dropped.
 */
public class PhoneNumberFilter implements InputFilter {

    private static final String SEPARATORS = "+- ";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= '0' && c <= '9') || SEPARATORS.indexOf(c) >= 0)
                builder.append(c);
            else
                changed = true;
        }
        // null keeps the source as it is
        return changed ? builder.toString() : null;
    }
}
