/*
 * Hosts the sign-up and sign-in flow as pages of a swipeable pager under a styled tab strip, and
 * hands the page logic, back navigation and the move to the SMS check page to SignImpl. Each page
 * change adjusts input type, tab highlight and a header that shows either a logo or a rounded
 * avatar; the avatar image comes back from the gallery screen. A receiver registered in onCreate
 * and unregistered in onDestroy reads incoming SMS, pulls out the digits and passes them to the
 * adapter's current fragment when it is an SmsCheckFragment. The delete key also reaches that same
 * fragment.
 */
package hubble.bubble.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.image_picker.GalleryActivity;
import hubble.bubble.login.adapters.SignPagerAdapter;
import hubble.bubble.login.fragments.SmsCheckFragment;
import hubble.bubble.login.presenters.impl.SignImpl;
import hubble.bubble.profile.EditProfileFragment;
import hubble.bubble.utils.LayoutChangeHelper;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.vectorimg.BaseVectorImg;
import hubble.bubble.vectorimg.login.TakePictureVector;
import hubble.bubble.widgets.CrashHackViewPager;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents activity with signIn & sigUp options
 */
public class SignActivity extends AppCompatActivity {

    /**
     * Root layout
     */
    private RelativeLayout mRoot;

    private BaseVectorImg btnBack;

    /**
     * Header button that opens the gallery when clicked; SignImpl shows or hides it together with
     * the logo and avatar when the page changes.
     */
    private TakePictureVector btnTakePicture;

    /**
     * Fragment pager
     */
    public CrashHackViewPager mViewPager;

    /**
     * Fragment pagers adapter
     */
    private SignPagerAdapter mAdapter;

    /**
     * Top tab strip
     */
    private PagerSlidingTabStrip navTabStrip;

    /**
     * Helper that implement all magic
     */
    public SignImpl mImplementor;

    /**
     * Current progress dialog (to find and close it if needed)
     */
    private ProcessProgressDialog progressDialog;

    /**
     * Ripple effect for back btn
     */
    private RippleEffectFrameLayout reBack;

    /**
     * Logo img
     */
    private ImageView imgLogo;

    /**
     * Avatar in the header; Glide loads the chosen gallery image into it, centre-cropped.
     */
    private RoundedImageView rivAvatar;

    /**
     * Path from the last successful gallery result; it stays unchanged when the result carries an
     * empty or missing path.
     */
    public String imagePath;

    /**
     * Non-null only between registration in onCreate and unregistration in onDestroy.
     */
    private SmsReceiver mReceiver;

    /**
     * Temp variable for navbar
     */
    private int tmpPosition;

    /**
     * onPageScrolled fires many times during a swipe, so the adjustments run only when the
     * reported page index differs from the last one seen.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // tmpPosition starts at 0, so nothing runs while page 0 scrolls; moving from 0 to 1
            // runs the three adjustments once with 1, and then not again until the index changes.
            if (tmpPosition != position) {
                mImplementor.adjustInputTypeForSpecFragment(position, SignActivity.this);
                mImplementor.adjustTabTextHighlight(position, navTabStrip, SignActivity.this);
                mImplementor.switchHeaderView(position, imgLogo, rivAvatar, btnTakePicture, SignActivity.this);
            }
            tmpPosition = position;
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Created before initUi because the click, ripple and layout callbacks set up there call
        // into it.
        mImplementor = new SignImpl();
        // One dialog per activity, reused by showProgress and hideProgress.
        progressDialog = new ProcessProgressDialog(this);
        initUi();
        initSmsReceiver();
    }

    /**
     * Registered in code, so SMS codes are caught only while this activity exists.
     */
    private void initSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsReceiver.SMS_RECEIVED);
        mReceiver = new SmsReceiver();
        registerReceiver(mReceiver, filter);
    }

    /**
     * Initialization of ui presenters of current screen
     */
    private void initUi() {
        mRoot = (RelativeLayout) this.findViewById(R.id.sign_root);
        btnBack = (BaseVectorImg) this.findViewById(R.id.btn_back);
        navTabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tab_strip);
        mViewPager = (CrashHackViewPager) this.findViewById(R.id.vp_sign);
        reBack = (RippleEffectFrameLayout) this.findViewById(R.id.re_back);
        imgLogo = (ImageView) this.findViewById(R.id.img_logo);
        rivAvatar = (RoundedImageView) this.findViewById(R.id.img_avatar);
        btnTakePicture = (TakePictureVector) this.findViewById(R.id.btn_take_picture);
        btnTakePicture.setOnClickListener(view -> {
            getPicture();
        });
        // goBackToStart runs once the ripple animation completes, not on the raw touch.
        reBack.setOnRippleCompleteListener(layout -> {
            mImplementor.goBackToStart(this);
        });
        mAdapter = new SignPagerAdapter(getSupportFragmentManager(), getTabTitles());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        initTabStrip();
        // Sign-in opens on page 1 with no animation and the header goes straight to the logo;
        // sign-up stays on page 0.
        LayoutChangeHelper.checkIfLayoutShown(mRoot, () -> {
            if (!getIsSignUp()) {
                mViewPager.setCurrentItem(1, false);
                mImplementor.switchToLogoWithoutAnim(imgLogo, rivAvatar, btnTakePicture);
            }
        });
    }

    private void getPicture() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, EditProfileFragment.REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the gallery request started by getPicture, and only on RESULT_OK,
        // update the avatar.
        if (requestCode == EditProfileFragment.REQUEST_PHOTO && resultCode == RESULT_OK) {
            imagePath = data.getStringExtra("imagePath");
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(this)
                        .load(imagePath)
                        .centerCrop()
                        .into(rivAvatar);
            }
        }
    }

    /**
     * Prepares tab titles from resources
     *
     * @return tab titles
     */
    private ArrayList getTabTitles() {
        // Copies the resource array into a mutable list whose order gives the tab order.
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.sign_titles)));
    }

    /**
     * Initialization of tab strip titles & look
     */
    private void initTabStrip() {
        // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 15.75
        // becomes 15.
        navTabStrip.setTextSize((int) getResources().getDimension(R.dimen.sign_tab_text_size));
        navTabStrip.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.robo_regular)), Typeface.NORMAL);
        navTabStrip.setTextColor(getResources().getColor(R.color.white));
        navTabStrip.setIndicatorColor(getResources().getColor(R.color.gold));
        navTabStrip.setIndicatorHeight((int) getResources().getDimension(R.dimen.sign_tab_indicator_height));
        navTabStrip.setTabBackground(R.drawable.selector_tab_bg);
        // Binding to the pager comes after styling, so the tabs are built with these settings.
        navTabStrip.setViewPager(mViewPager);
    }

    public void goToSmsCheckPhaseWithAnim(int position) {
        // Passes this activity's adapter and pager so SignImpl can move to the SMS check page.
        mImplementor.goToSmsCheckPhaseWithAnim(mAdapter, mViewPager, this, position);
    }

    public void showProgress() {
        UIUtils.showProgressDialog(progressDialog, false);
    }

    public void hideProgress() {
        UIUtils.hideProgressDialog(progressDialog);
    }

    public void showError(String error) {
        // Each call builds a new notification attached to the root layout.
        new ErrorNotification(this, mRoot, error).show();
    }

    private boolean getIsSignUp() {
        // A missing extra counts as sign-in.
        return getIntent().getBooleanExtra("isSignUp", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled by goBackToStart and returns true without calling super, so the
        // default finish never runs; delete is forwarded to the SMS fragment and still reaches
        // super.
        boolean isSuperExecuted = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mImplementor.goBackToStart(this);
            isSuperExecuted = true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // instanceof is also false when tmpFragment is null, so nothing happens outside the
            // SMS check page.
            if (mAdapter.tmpFragment instanceof SmsCheckFragment) {
                SmsCheckFragment smsCheckFragment = (SmsCheckFragment) mAdapter.tmpFragment;
                smsCheckFragment.stepBack();
            }
        }
        if (!isSuperExecuted) {
            isSuperExecuted = super.onKeyDown(keyCode, event);
        }
        return isSuperExecuted;
    }

    @Override
    protected void onDestroy() {
        // The null check and reset stop a second unregister if onDestroy runs again.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Lets SignImpl release its own resources before the activity finishes destroying.
        mImplementor.onDestroy();
        super.onDestroy();
    }

    /**
     * Inner, not static, so it can read the outer activity's adapter to find the current fragment.
     */
    public class SmsReceiver extends BroadcastReceiver {
        private static final String TAG = "SMSBroadcastReceiver";
        private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure while parsing, such as a missing action or PDU array, is caught and
            // printed, and the SMS is ignored.
            try {
                if (intent.getAction().equals(SMS_RECEIVED)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // Each entry of the PDU array is one raw message part, decoded in turn.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        final SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            String phone = messages[i].getDisplayOriginatingAddress();
                            String message = messages[i].getDisplayMessageBody();
                            // The first part matching either rule wins and the loop stops. Every
                            // non-digit is removed, so "Your code: 12-34" becomes "1234".
                            if (message.startsWith("Your code:")) {
                                String code = message.replaceAll("[^0-9]", "");
                                handOnCode(code.trim());
                                break;
                            } else if (message.contains("HubbleBubble")) {
                                String code = message.replaceAll("[^0-9]", "");
                                handOnCode(code.trim());
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handOnCode(String code) {
            // If the current page is not the SMS check page, the code is dropped.
            if (mAdapter.tmpFragment instanceof SmsCheckFragment) {
                ((SmsCheckFragment) mAdapter.tmpFragment).setSms(code);
            }
        }
    }
}
