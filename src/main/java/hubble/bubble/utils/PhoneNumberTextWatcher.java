package hubble.bubble.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Rewrites the field in the shown phone form (Utils.convertPhoneForUser) as the user types.
 * With keepPrefix the "+38 " prefix stays when everything else is deleted; without it the field
 * can be emptied.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private final boolean keepPrefix;
    private boolean isFormatting;

    public PhoneNumberTextWatcher(Context context, boolean keepPrefix) {
        this.keepPrefix = keepPrefix;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting)
            return;
        String formatted = Utils.convertPhoneForUser(s.toString());
        if (keepPrefix && formatted.isEmpty())
            formatted = Utils.PHONE_PREFIX;
        if (!formatted.equals(s.toString())) {
            isFormatting = true;
            s.replace(0, s.length(), formatted);
            Selection.setSelection(s, s.length());
            isFormatting = false;
        }
    }
}
