/*
 * Drives the sign-in and sign-up screen: it tints the tab strip, swaps the header between logo and
 * avatar, and runs three network steps (registration, phone login and SMS confirmation). register
 * and loginUser each store the returned auth key, set up Realm for the user id, save the profile
 * and then move the activity to the SMS-code page. confirmSms saves the confirmed profile and
 * opens MainActivity. All requests and delayed UI steps share one CompositeSubscription, so after
 * onDestroy none of their callbacks reaches the activity.
 */
package hubble.bubble.login.presenters.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import hubble.bubble.Controller;
import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.api.error.EditProfileErrorHandler;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.login.SignActivity;
import hubble.bubble.login.StartActivity;
import hubble.bubble.login.adapters.SignPagerAdapter;
import hubble.bubble.login.presenters.SignPresenter;
import hubble.bubble.models.User;
import hubble.bubble.utils.Prefs;
import hubble.bubble.vectorimg.login.TakePictureVector;
import hubble.bubble.widgets.CrashHackViewPager;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SignImpl implements SignPresenter {

    /**
     * Each network call clears this first, so only the most recent request can deliver results to
     * the activity; onDestroy unsubscribes it so none does after the activity is gone, and the
     * profile save and page swap that follow a request check it before they touch the activity.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Left empty here, so calls through the presenter interface have no effect on this screen.
     */
    @Override
    public void animateScreen(float target, View animatedView) {
    }

    /**
     * Left empty here, so calls have no effect.
     */
    @Override
    public void adjustInputTypeForSpecFragment(int position, Activity activity) {
    }

    @Override
    public void adjustTabTextHighlight(int position, PagerSlidingTabStrip tabStrip, Context context) {
        // Returns early while the strip has no child yet, because the tab row is read from child
        // 0.
        if (tabStrip.getChildCount() == 0){
            return;
        }
        // Expects the strip's first child to be the row of tabs and each tab in it to be a
        // TextView. For example, with three tabs and position 1, tab 1 turns gold and tabs 0 and 2
        // take gold_hard_opac.
        LinearLayout linearLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++){
            TextView textView = (TextView) linearLayout.getChildAt(i);
            if (i == position){
                textView.setTextColor(context.getResources().getColor(R.color.gold));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.gold_hard_opac));
            }
        }
    }

    @Override
    public void goToSmsCheckPhaseWithAnim(SignPagerAdapter adapter, CrashHackViewPager viewPager, Context ctx, int register) {
        // The fade on the whole pager starts at once, while the page swap follows 200 ms later, so
        // the new page appears while the fade is running.
        Animation fade = AnimationUtils.loadAnimation(ctx, R.anim.fade_in_long);

        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // with a Looper, such as the main thread. The check skips the swap when onDestroy has
        // already run during the 200 ms.
        new Handler().postDelayed(() -> {
            if (compositeSubscription.isUnsubscribed()) return;
            adapter.goToSmsCheckPhase(register);
        }, 200L);

        viewPager.startAnimation(fade);
    }

    @Override
    public void switchHeaderView(int smsPhase, ImageView imgHubble, RoundedImageView rivAvatar, TakePictureVector btnTakePicture, Context context) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_short);
        // The names of the two animations do not decide visibility here; the listeners do.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs on the views that played fadeIn. In phase 0 that is the logo, which ends
                // GONE. In any other phase the avatar ends INVISIBLE and the camera button ends
                // GONE.
                if (smsPhase == 0){
                    imgHubble.setVisibility(View.GONE);
                } else {
                    rivAvatar.setVisibility(View.INVISIBLE);
                    btnTakePicture.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_short);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs when fadeOut starts, so the views it reveals are visible for the whole
                // animation. Phase 0 reveals the avatar and camera button; any other phase reveals
                // the logo.
                if (smsPhase == 0){
                    rivAvatar.setVisibility(View.VISIBLE);
                    btnTakePicture.setVisibility(View.VISIBLE);
                } else {
                    imgHubble.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any nonzero smsPhase takes the else branch. The two branches give the two animations to
        // opposite views, so each call swaps which header is shown.
        if (smsPhase == 0) {
            rivAvatar.startAnimation(fadeOut);
            btnTakePicture.startAnimation(fadeOut);
            imgHubble.startAnimation(fadeIn);

        } else {
            rivAvatar.startAnimation(fadeIn);
            btnTakePicture.startAnimation(fadeIn);
            imgHubble.startAnimation(fadeOut);
        }
    }

    /**
     * Gives the same end state as switchHeaderView with a nonzero phase, but at once. The avatar
     * is INVISIBLE and keeps its layout space, while the button is GONE.
     */
    @Override
    public void switchToLogoWithoutAnim(ImageView imgHubble, RoundedImageView rivAvatar, TakePictureVector btnTakePicture) {
        imgHubble.setVisibility(View.VISIBLE);
        rivAvatar.setVisibility(View.INVISIBLE);
        btnTakePicture.setVisibility(View.GONE);
    }

    @Override
    public void goBackToStart(Activity activity) {
        Intent start = new Intent(activity, StartActivity.class);
        activity.startActivity(start);
        activity.finish();
        // Called after startActivity and finish so that the fade pair replaces the default
        // transition for this switch.
        activity.overridePendingTransition(R.anim.fade_out_short, R.anim.fade_in_short);
    }

    @Override
    public void register(User user, String avatarPath, SignActivity activity) {
        ApiHelper apiHelper = new ApiHelper(activity);

        Observable<User> responseObservable = apiHelper.registerUser(user, avatarPath);

        // Clearing first unsubscribes any earlier request still in flight, so its result can no
        // longer reach the activity. Unlike unsubscribe, clear leaves the composite usable.
        compositeSubscription.clear();
        // The request runs on a new thread and results arrive on the main thread, where the
        // activity's views are touched. A null response is filtered out, so neither the success
        // branch nor the error branch runs for it. Progress is shown when the subscriber first
        // requests items, that is, at subscription.
        compositeSubscription.add(
                responseObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(response -> response != null)
                        .doOnRequest(in -> activity.showProgress())
                        .subscribe(userFromServer -> {
                                    // Registration stores both the id and the auth key, then sets
                                    // up Realm for that id. The profile save starts only after
                                    // that setup call.
                                    Prefs.setMyId(activity, userFromServer.getId());
                                    Prefs.setAuthKey(activity, userFromServer.getAuthKey());
                                    Controller appController = (Controller) activity.getApplicationContext();
                                    appController.setupRealm(userFromServer.getId());

                                    ProfileWrapper.saveMyProfileAsync(userFromServer, new ProfileWrapper.OnUserSaveListener() {
                                        @Override
                                        public void saved(User user) {
                                            if (compositeSubscription.isUnsubscribed()) return;
                                            activity.hideProgress();
                                            // Moves the pager to page 1 before the delayed
                                            // SMS-phase swap. register passes 0 as the phase
                                            // argument and loginUser passes 1.
                                            activity.mViewPager.setCurrentItem(1, true);
                                            activity.goToSmsCheckPhaseWithAnim(0);
                                        }

                                        @Override
                                        public void failed() {
                                            if (compositeSubscription.isUnsubscribed()) return;
                                            activity.hideProgress();
                                            activity.showError(activity.getString(R.string.error_internal_error));
                                        }
                                    });
                                }, throwable -> {
                                    Log.d("register", "throwable " + throwable.getMessage());
                                    // Registration errors are turned into text by
                                    // EditProfileErrorHandler, while loginUser and confirmSms use
                                    // DefaultErrorHandler.
                                    String error = new EditProfileErrorHandler(activity).getErrorMessage(throwable);
                                    activity.hideProgress();
                                    activity.showError(error);
                                }
                        )
        );
    }

    @Override
    public void loginUser(String phone, SignActivity activity) {
        ApiHelper apiHelper = new ApiHelper(activity);

        Observable<User> responseObservable = apiHelper.loginUser(phone);

        compositeSubscription.clear();
        compositeSubscription.add(
                responseObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnRequest(in -> activity.showProgress())
                        .filter(response -> response != null)
                        .subscribe(userFromServer -> {
                                    // Login stores only the auth key here; the user id is written
                                    // to Prefs when confirmSms succeeds.
                                    Prefs.setAuthKey(activity, userFromServer.getAuthKey());
                                    Controller appController = (Controller) activity.getApplicationContext();
                                    appController.setupRealm(userFromServer.getId());

                                    ProfileWrapper.saveMyProfileAsync(userFromServer, new ProfileWrapper.OnUserSaveListener() {
                                        @Override
                                        public void saved(User user) {
                                            if (compositeSubscription.isUnsubscribed()) return;
                                            activity.hideProgress();
                                            // Skips the pager move that register makes and passes
                                            // 1 as the phase argument.
                                            activity.goToSmsCheckPhaseWithAnim(1);
                                        }

                                        @Override
                                        public void failed() {
                                            if (compositeSubscription.isUnsubscribed()) return;
                                            activity.hideProgress();
                                            activity.showError(activity.getString(R.string.error_internal_error));
                                        }
                                    });
                                }, throwable -> {
                                    String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                                    activity.hideProgress();
                                    activity.showError(error);
                                }
                        )
        );
    }

    @Override
    public void confirmSms(String smsCode, SignActivity activity) {
        // TextUtils.isEmpty treats null as empty, so null, empty and wrong-length codes all show
        // the enter-code error without sending a request. For example, "12345" (5 characters) is
        // rejected and "123456" is sent.
        if (!TextUtils.isEmpty(smsCode) && smsCode.length() == 6){
            ApiHelper apiHelper = new ApiHelper(activity);

            Observable<User> responseObservable = apiHelper.confirmSms(smsCode);

            compositeSubscription.clear();
            compositeSubscription.add(
                    responseObservable
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(response -> response != null)
                            .doOnRequest(in -> activity.showProgress())
                            .subscribe(userFromServer -> {
                                        // Unlike register and loginUser, this step sets up no
                                        // Realm before the profile save.
                                        Prefs.setMyId(activity, userFromServer.getId());
                                        Prefs.setAuthKey(activity, userFromServer.getAuthKey());

                                        ProfileWrapper.saveMyProfileAsync(userFromServer, new ProfileWrapper.OnUserSaveListener() {
                                            @Override
                                            public void saved(User user) {
                                                if (compositeSubscription.isUnsubscribed()) return;
                                                activity.hideProgress();
                                                // Runs only after the profile is saved, so
                                                // MainActivity starts with the confirmed profile
                                                // already stored.
                                                activity.mImplementor.startMainActivity(activity);
                                            }

                                            @Override
                                            public void failed() {
                                                if (compositeSubscription.isUnsubscribed()) return;
                                                activity.hideProgress();
                                                activity.showError(activity.getString(R.string.error_internal_error));
                                            }
                                        });
                                    }, throwable -> {
                                        Log.d("confirmSms", "throwable " + throwable.getMessage());
                                        String error = new DefaultErrorHandler(activity).getErrorMessage(throwable);
                                        activity.hideProgress();
                                        activity.showError(error);
                                    }
                            )
            );
        } else {
            activity.showError(activity.getString(R.string.error_enter_sms_code));
        }
    }

    @Override
    public void onDestroy() {
        // Unlike clear, unsubscribe is final for a CompositeSubscription. It cancels the current
        // request and makes the isUnsubscribed checks in the delayed and save callbacks return
        // true. Any later add is unsubscribed at once, so this presenter cannot start new requests
        // afterwards.
        compositeSubscription.unsubscribe();
    }

    @Override
    public void startMainActivity(Activity activity) {
        Intent main = new Intent(activity, MainActivity.class);
        // isSkipped is false here, while StartImpl.skipRegistration sends true for a user who
        // skipped sign-up.
        main.putExtra("isSkipped", false);
        activity.startActivity(main);
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_out_short, R.anim.fade_in_short);
    }
}
