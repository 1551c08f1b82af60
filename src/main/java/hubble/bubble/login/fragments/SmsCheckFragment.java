/*
 * Collects an SMS code through six one-character fields, moving focus forward as each field is
 * filled, and sends the joined code when the confirm ripple finishes. onCreateView inflates mView,
 * and onActivityCreated then calls initUi, which looks up views from mView and fills etViews; the
 * public setSms and stepBack read etViews, so they need initUi to have run. The confirm handler
 * passes getSms() to the host SignActivity's mImplementor.confirmSms.
 */
package hubble.bubble.login.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import hubble.bubble.R;
import hubble.bubble.login.SignActivity;
import hubble.bubble.utils.KeyboardHelper;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.RippleEffectFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmsCheckFragment extends Fragment {

    View mView;

    /**
     * Fields in order, first to sixth. This index order controls where focus moves, the digit
     * order in getSms and setSms, and the previous field in stepBack.
     */
    List<FontEditText> etViews;

    RippleEffectFrameLayout reConfirm;

    RelativeLayout mRoot;

    /* -------------------------------------- lifecycle -------------------------------------- */

    public static SmsCheckFragment newInstance() {
        return new SmsCheckFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sms_check, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUi();
    }

    /* -------------------------------------- utils -------------------------------------- */

    private void initUi() {
        mRoot = (RelativeLayout) mView.findViewById(R.id.sms_check_root);

        reConfirm = (RippleEffectFrameLayout) mView.findViewById(R.id.re_confirm);

        FontEditText et1 = (FontEditText) mView.findViewById(R.id.et_num_one);
        FontEditText et2 = (FontEditText) mView.findViewById(R.id.et_num_two);
        FontEditText et3 = (FontEditText) mView.findViewById(R.id.et_num_three);
        FontEditText et4 = (FontEditText) mView.findViewById(R.id.et_num_four);
        FontEditText et5 = (FontEditText) mView.findViewById(R.id.et_num_five);
        FontEditText et6 = (FontEditText) mView.findViewById(R.id.et_num_six);
        etViews = new ArrayList<>();
        etViews.add(et1);
        etViews.add(et2);
        etViews.add(et3);
        etViews.add(et4);
        etViews.add(et5);
        etViews.add(et6);

        // When the ripple finishes, the current code is sent. The host activity must be a
        // SignActivity for both casts to succeed.
        reConfirm.setOnRippleCompleteListener(new RippleEffectFrameLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleEffectFrameLayout layout) {
                ((SignActivity) getActivity()).mImplementor.confirmSms(getSms(), (SignActivity) getActivity());
            }
        });

        initETHandler();
    }

    /**
     * Joins the field texts in order. Empty fields add nothing, so fields holding "1", "", "3"
     * give "13", not a six-character string.
     */
    private String getSms() {
        String sms = "";

        for (FontEditText et : etViews) {
            sms += et.getText().toString();
        }

        return sms;
    }

    private void initETHandler() {
        etViews.get(0).requestFocus();

        for (int i = 0; i < etViews.size(); i++) {
            final int index = i;
            final FontEditText editText = etViews.get(index);
            // The filter runs on each edit before it is applied to the field, so focus moves as
            // soon as a character is typed.
            editText.setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source,
                                                   int start,
                                                   int end,
                                                   Spanned dest,
                                                   int dstart,
                                                   int dend) {
                            // Only input with characters moves focus. A deletion has an empty
                            // source and falls through to null.
                            if (source.length() > 0) {
                                // After typing in field i, focus moves to field i+1. The sixth
                                // field has no next field, so the soft keyboard is hidden instead.
                                if (index + 1 < etViews.size()) {
                                    etViews.get(index + 1).requestFocus();
                                } else {
                                    KeyboardHelper.hideSoftKeyboard(getActivity());
                                }

                                // If the field already holds a character, the field text is
                                // replaced by the new input and "" drops the original edit. Each
                                // field therefore keeps only the latest character: with "4"
                                // present, typing "7" leaves "7", and the cursor goes to the end.
                                if (dest.length() > 0) {
                                    editText.setText(source.toString());
                                    editText.setSelection(editText.getText().length());

                                    return "";
                                }
                            }

                            // null accepts the edit unchanged, such as the first character typed
                            // into an empty field or a deletion.
                            return null;
                        }
                    }
            });
        }
    }

    /**
     * Puts a code received by SMS into the fields, one digit each.
     */
    public void setSms(String code) {
        // Stops at the shorter of the field count and the code length. A four-digit code fills
        // fields one to four and leaves fields five and six as they were.
        for (int i = 0; i < etViews.size() && i < code.length(); i++) {
            etViews.get(i).setText(String.valueOf(code.charAt(i)));
        }
    }

    /**
     * If the focused field is empty, moves focus to the previous field and places the cursor at its end.
     */
    public void stepBack() {
        // The focused view must be a FontEditText for this cast to succeed.
        FontEditText editText = (FontEditText) getActivity().getCurrentFocus();

        if (editText.getText().length() < 1) {
            for (int i = 0; i < etViews.size(); i++) {
                if (etViews.get(i) == editText) {
                    // True only for i >= 1. On the first field, focus stays where it is.
                    if (i - 1 > - 1) {
                        FontEditText prevEditText = etViews.get(i - 1);
                        prevEditText.requestFocus();
                        prevEditText.setSelection(prevEditText.getText().length());
                    }
                }
            }
        }
    }

}
