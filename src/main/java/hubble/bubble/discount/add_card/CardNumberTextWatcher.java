/*
 * Reformats the field after every edit. It strips every non-digit, inserts a dash before each
 * fourth digit and writes the text back only if it changed. The isFormatting flag stops the
 * rewrite's own change callback from formatting again.
 */
package hubble.bubble.discount.add_card;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four digits: "1234-5678-9012-3456".
 */
public class CardNumberTextWatcher implements TextWatcher {
    /**
     * True only while afterTextChanged rewrites the text, so the nested callback returns at once.
     */
    private boolean isFormatting;

    public CardNumberTextWatcher(Context context) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        isFormatting = true;
        // Example: "1234-56" becomes "123456", then "1234-56" again; a trailing dash the user
        // types, as in "1234-", is dropped and gives "1234".
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dash goes before index 4, 8, 12 and so on, never before the first digit.
            if (i > 0 && i % 4 == 0) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }
        // Skipping equal text avoids a needless replace and another change event.
        if (!formatted.toString().equals(s.toString())) {
            // The field's filters may not let "-" in, so they are off while the text is rewritten.
            InputFilter[] filters = s.getFilters();
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), formatted.toString());
            s.setFilters(filters);
        }
        isFormatting = false;
    }
}
