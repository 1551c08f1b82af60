/*
 * Handles the start screen's actions: sliding a view vertically, opening the sign screen for
 * sign-up or sign-in, and skipping registration straight into MainActivity. Each navigation starts
 * the next activity, finishes this one and applies the same short fade pair.
 */
package hubble.bubble.login.presenters.impl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.login.SignActivity;
import hubble.bubble.login.presenters.StartPresenter;
import hubble.bubble.utils.Consts;
import hubble.bubble.utils.Prefs;

public class StartImpl implements StartPresenter {
    @Override
    public void animateScreen(float target, View animatedView) {
        // Animates to the absolute translationY target from the current value over 150 ms, so
        // repeated calls with one target do not move the view further.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, "translationY", target);
        animator.setDuration(150);
        animator.start();
    }

    @Override
    public void startSignActivity(boolean signUp, Activity activity) {
        Intent sign = new Intent(activity, SignActivity.class);
        sign.putExtra("isSignUp", signUp);
        activity.startActivity(sign);
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_out_short, R.anim.fade_in_short);
    }

    @Override
    public void skipRegistration(Activity activity) {
        // -2 marks a user who skipped registration
        Prefs.setMyId(activity, Consts.LOGIN_SKIPED);
        Intent main = new Intent(activity, MainActivity.class);
        main.putExtra("isSkipped", true);
        activity.startActivity(main);
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_out_short, R.anim.fade_in_short);
    }
}
