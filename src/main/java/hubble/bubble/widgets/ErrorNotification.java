/*
 * Shows a message in a text view that slides up from the bottom of a RelativeLayout and, after 3
 * seconds, slides back down and is removed. Callers construct an instance and then call show(). A
 * static timer schedules the removal and records whether a message is waiting to be removed. Views
 * are found by a tag equal to the class name, so a new show() drops the message already on screen
 * before adding its own.
 */
package hubble.bubble.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.R;

public class ErrorNotification {

    /**
     * Static, so all instances share one root and one timer. Each new instance replaces the root
     * for all of them. Both let go of the root and the instance (and so the screen) once the last
     * message has slid away.
     */
    private static RelativeLayout rootView;
    private Context context;
    private String message;

    private static final int REMOVE_ERROR_DELAY = 3000;
    private static final int ANIMATION_DURATION = 400;
    private static RemoveTimer removeTimer;

    /**
     * Creates the timer only when none exists. Unlike the message-id constructor, this one leaves
     * any view in the previous root in place.
     */
    public ErrorNotification(Context context, RelativeLayout rootView, String message) {
        this.context = context;
        this.message = message;
        if (removeTimer == null && this.rootView != rootView) {
            removeTimer = new RemoveTimer(REMOVE_ERROR_DELAY, REMOVE_ERROR_DELAY);
        }
        this.rootView = rootView;
    }

    public ErrorNotification(Context context, RelativeLayout rootView, int messageId) {
        this.context = context;
        this.message = context.getString(messageId);
        if (removeTimer == null && this.rootView != rootView) {
            removeTimer = new RemoveTimer(REMOVE_ERROR_DELAY, REMOVE_ERROR_DELAY);
        }
        // Removes a message shown in the previous root at once, before the root is replaced.
        removeExistError();
        this.rootView = rootView;
    }

    public void show() {
        // A message still counting down is removed immediately, without sliding out.
        if (removeTimer.isStarted) {
            removeExistError();
            removeTimer.isStarted = false;
        }

        // slide the notification up from the bottom of the root view
        rootView.addView(createView());
        // The view just added is found by its tag. Its y runs from the root's bottom edge to that
        // edge minus the notification height, over 400 ms.
        View view = rootView.findViewWithTag(this.getClass().getName());
        int viewHeight = context.getResources().getDimensionPixelSize(R.dimen.error_notification_tv_height);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "y",
                rootView.getBottom(), rootView.getBottom() - viewHeight);
        objectAnimator.setDuration(ANIMATION_DURATION);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();

        // Restarts the shared countdown for this instance, cancelling any earlier one.
        removeTimer.startTimer(this);
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tvError = (TextView) inflater.inflate(R.layout.layout_error_notification,
                rootView, false);
        tvError.setTag(this.getClass().getName());
        tvError.setText(message);
        return tvError;
    }

    /**
     * Slides the tagged view from its shown position back down to the bottom. The root is cleared
     * only if no new countdown started during the 400 ms slide.
     */
    private void removeExistErrorWithAnimation() {
        final View view = rootView.findViewWithTag(this.getClass().getName());
        if (view != null) {
            int viewHeight = context.getResources().getDimensionPixelSize(R.dimen.error_notification_tv_height);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "y",
                    rootView.getBottom() - viewHeight, rootView.getBottom());
            objectAnimator.setDuration(ANIMATION_DURATION);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.start();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rootView.removeView(view);
                    if (!removeTimer.isStarted) {
                        rootView = null;
                    }
                }
            });
        }
    }

    /**
     * Takes the view out with no animation and marks the timer idle. Does nothing when there is no
     * root or no tagged view.
     */
    private void removeExistError() {
        if (rootView != null) {
            View view = rootView.findViewWithTag(this.getClass().getName());
            if (view != null) {
                rootView.removeView(view);
                removeTimer.isStarted = false;
            }
        }
    }

    private static class RemoveTimer extends CountDownTimer{

        /**
         * The interval equals the total time, so onTick does no work and only onFinish acts, after
         * 3000 ms.
         */
        public RemoveTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted = false;
        /** The instance whose message is counting down; null once it has been taken away. */
        private ErrorNotification notification;

        public void startTimer(ErrorNotification notification) {
            this.notification = notification;
            isStarted = true;
            // A countdown still running is dropped, so only the new one finishes.
            this.cancel();
            this.start();
        }

        @Override
        public void onTick(long tick) {

        }

        @Override
        public void onFinish() {
            notification.removeExistErrorWithAnimation();
            notification = null;
            isStarted = false;
        }
    }
}
