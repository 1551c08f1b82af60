/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern in the default locale, returning
 * an empty string when the pattern is invalid or formatting throws.
 */
package hubble.bubble.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getDate(long timeStamp, String pattern) {
        String date = "";
        try {
            DateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            date = sdf.format(new Date(timeStamp));
        } catch (Exception ignored) { }
        return date;
    }
}
