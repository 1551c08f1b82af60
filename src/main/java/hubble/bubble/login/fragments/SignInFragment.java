/*
 * Shows the phone-number sign-in page. The layout inflated in onCreateView is wired up only once
 * the activity exists: the phone field gets formatting and a length limit, and a completed ripple
 * on the get-code button passes the typed number to the hosting SignActivity's implementor for
 * login.
 */
package hubble.bubble.login.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.R;
import hubble.bubble.login.SignActivity;
import hubble.bubble.utils.PhoneNumberFilter;
import hubble.bubble.utils.PhoneNumberTextWatcher;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.RequiredTextInputLayout;
import hubble.bubble.widgets.RippleEffectFrameLayout;

public class SignInFragment extends Fragment {

    FontEditText etPhone;
    RequiredTextInputLayout tilPhone;
    RippleEffectFrameLayout reGetCode;
    View mView;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring waits for onActivityCreated because the text watcher and the click handler both
        // need getActivity().
        initUi();
    }

    private void initUi() {
        etPhone = (FontEditText) mView.findViewById(R.id.et_phone);
        tilPhone = (RequiredTextInputLayout) mView.findViewById(R.id.til_phone);
        reGetCode = (RippleEffectFrameLayout) mView.findViewById(R.id.re_get_code);

        etPhone.addTextChangedListener(new PhoneNumberTextWatcher(getActivity(), true));
        // Filters run in array order, so the 17-character cap applies to text already passed
        // through PhoneNumberFilter.
        etPhone.setFilters(new InputFilter[] {
                new PhoneNumberFilter(),
                new InputFilter.LengthFilter(17)
        });

        // The host must be a SignActivity; the field's text is sent as shown, with no check here
        // that it is non-empty.
        reGetCode.setOnRippleCompleteListener(rippleView -> {
            ((SignActivity) getActivity()).mImplementor.loginUser(etPhone.getText().toString(), ((SignActivity) getActivity()));
        });
    }
}
