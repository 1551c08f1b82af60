/*
 * Declares the sign screen's operations: screen animation, tab and header switching, moving to the
 * SMS-check page, navigation, and the confirm, login and register requests. Callers pass in the
 * views, adapter and activity that each method works on. SmsCheckFragment reaches confirmSms
 * through the host SignActivity's mImplementor.
 */
package hubble.bubble.login.presenters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;

import hubble.bubble.login.SignActivity;
import hubble.bubble.login.adapters.SignPagerAdapter;
import hubble.bubble.models.User;
import hubble.bubble.vectorimg.login.TakePictureVector;
import hubble.bubble.widgets.CrashHackViewPager;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

public interface SignPresenter {

    void animateScreen(float slideOffset, View decorView);

    void adjustTabTextHighlight(int position, PagerSlidingTabStrip tabStrip, Context context);

    void adjustInputTypeForSpecFragment(int position, Activity context);

    void switchHeaderView(int position,
                                 ImageView logo,
                                 RoundedImageView editPictureImage,
                                 TakePictureVector takePictureVector,
                                 Context context);

    void switchToLogoWithoutAnim(ImageView logo,
                                        RoundedImageView editPictureImage,
                                        TakePictureVector takePictureVector);

    void goToSmsCheckPhaseWithAnim(SignPagerAdapter signPagerAdapter,
                                          CrashHackViewPager viewPager,
                                          Context signActivity,
                                          int position);

    void goBackToStart(Activity activity);

    void startMainActivity(Activity activity);

    /**
     * SmsCheckFragment passes its six fields joined in order. Empty fields are skipped, so the
     * code can be shorter than six characters.
     */
    void confirmSms(String smsCode, SignActivity activity);

    void loginUser(String phone, SignActivity activity);

    void register(User user, String avatarPath, SignActivity activity);

    /**
     * Called from the activity's onDestroy: drops the request in flight.
     */
    void onDestroy();
}
