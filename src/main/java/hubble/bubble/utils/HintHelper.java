/*
 * Builds a hint as HTML: a gold asterisk followed by the string resource in dark grey. Each
 * color's int value is written into its font tag as a decimal number.
 */
package hubble.bubble.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import hubble.bubble.R;

public class HintHelper {

    public static Spanned getTextAsHint(int res, Context ctx) {
        return Html.fromHtml("<font color=" + ctx.getResources().getColor(R.color.gold) + ">*</font> " +
                "<font color=" + ctx.getResources().getColor(R.color.dark_grey) + ">" + ctx.getResources().
                getString(res) + "</font>");
    }
}
