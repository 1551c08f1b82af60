package hubble.bubble.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import hubble.bubble.R;
import hubble.bubble.login.presenters.impl.StartImpl;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.RippleEffectFrameLayout;

/**
 * Represents first login activity (with sign and skip btns)
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Root layout
     */
    RelativeLayout mRoot;

    /**
     * Btn to go to sign up
     */
    RippleEffectFrameLayout reSignUp;

    /**
     * Btn to go to sign in
     */
    RippleEffectFrameLayout reSignIn;

    /**
     * Skip btn
     */
    RippleEffectFrameLayout reSkip;

    /**
     * Title of sign up btn
     */
    FontTextView tvSingUp;

    /**
     * Title of sign in btn
     */
    FontTextView tvSingIn;

    /**
     * Title of skip btn
     */
    FontTextView tvSkip;

    /**
     * Helper that implements all logic
     */
    private StartImpl mImplementor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initUi, whose findViewById calls would otherwise return null.
        setContentView(R.layout.activity_start);
        // Created before initUi so the ripple listeners never see a null helper.
        mImplementor = new StartImpl();
        initUi();
    }

    /**
     * Initialization of ui presenters of current screen
     */
    private void initUi() {
        mRoot = (RelativeLayout) this.findViewById(R.id.start_root);
        reSignUp = (RippleEffectFrameLayout) this.findViewById(R.id.re_sign_up);
        reSignIn = (RippleEffectFrameLayout) this.findViewById(R.id.re_sign_in);
        reSkip = (RippleEffectFrameLayout) this.findViewById(R.id.re_skip);
        tvSingUp = (FontTextView) this.findViewById(R.id.tv_sign_up);
        tvSingIn = (FontTextView) this.findViewById(R.id.tv_sign_in);
        tvSkip = (FontTextView) this.findViewById(R.id.tv_skip);

        // Navigation starts when the ripple animation completes, not on touch. The boolean is true
        // for sign-up and false for sign-in.
        reSignUp.setOnRippleCompleteListener(layout -> {
            mImplementor.startSignActivity(true, this);
        });
        reSignIn.setOnRippleCompleteListener(layout -> {
            mImplementor.startSignActivity(false, this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
