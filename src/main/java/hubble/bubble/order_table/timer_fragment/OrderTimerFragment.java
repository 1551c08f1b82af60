/*
 * Shows a waiting screen while an order is placed. It hands the order from its arguments to a
 * presenter, pulses two circles one second apart while resumed, and runs a two-minute countdown on
 * a background thread. The lifecycle order matters: onCreateView builds the handler, onViewCreated
 * builds both animators and starts the order, onActivityCreated starts the countdown, and onResume
 * starts the pulsing that onPause stops. Outcomes from the presenter, or a timeout when the
 * countdown reaches zero, go to the parent's OrderTableInterface and unwind the back stack.
 */
package hubble.bubble.order_table.timer_fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.chat.order_table.OrderResponse;
import hubble.bubble.models.OrderTable;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.widgets.RippleEffectFrameLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OrderTimerFragment extends Fragment implements OrderTimerContract.View {

    /**
     * Gap in milliseconds between starting the first and the second circle, so the two 2000 ms
     * pulses run offset by half their length.
     */
    private static final int DELAY_DURATION = 1000;
    /**
     * Handler message codes; handling the first one also schedules the second.
     */
    private static final int MESSAGE_SHOW_FIRST = 101;
    private static final int MESSAGE_SHOW_SECOND = 102;

    private OrderTimerContract.Presenter presenter;
    private Animator firstAnimator;
    private Animator secondAnimator;
    private View firstView;
    private View secondView;
    private TextView tvTime;
    private Handler handler;
    /**
     * Parent callback set through setOrderTableInterface. Every outcome is forwarded to it without
     * a null check, so it must be set before the presenter reports anything.
     */
    private OrderTableFragment.OrderTableInterface orderTableInterface;


    /**
     * Stores the order as a Parcelable under the key "order"; onViewCreated reads it back from the
     * same key.
     */
    public static OrderTimerFragment newInstance(OrderTable order) {
        OrderTimerFragment fragment = new OrderTimerFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOrderTableInterface(OrderTableFragment.OrderTableInterface orderTableInterface) {
        this.orderTableInterface = orderTableInterface;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the fragment rather than with its view, and released in onDestroy.
        presenter = new OrderTimerPresenterImpl();

    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_order_timer, container, false);
        final RippleEffectFrameLayout reCancel = (RippleEffectFrameLayout) view.findViewById(R.id.fragment_order_timer_re_cancel_order);
        firstView = view.findViewById(R.id.fragment_timer_first_circle);
        secondView = view.findViewById(R.id.fragment_timer_second_circle);
        tvTime = (TextView) view.findViewById(R.id.fragment_timer_tv_timer);
        reCancel.setOnClickListener(onCancelClickListener);
        // Bound to the main looper so the callback starts the animators on the UI thread.
        handler = new Handler(Looper.getMainLooper(), handleMessage);
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OrderTable orderTable = getArguments().getParcelable("order");
        // The presenter gets its model, view and activity here, before createOrder below uses all
        // three.
        presenter.onCreate(new OrderTimerModelImpl(), this, getActivity());

        // Each circle gets its own animator loaded from the same resource; setDuration overrides
        // the duration the resource gives.
        firstAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.circle_serach_animator);
        firstAnimator.setTarget(firstView);
        firstAnimator.setDuration(2000);
        firstAnimator.addListener(listenerAdapterFirst);

        secondAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.circle_serach_animator);
        secondAnimator.setTarget(secondView);
        secondAnimator.setDuration(2000);
        secondAnimator.addListener(listenerAdapterSecond);
        // Starts the order flow; its results come back later through the View methods below.
        presenter.createOrder(orderTable);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // startAnimation runs the countdown thread; the circle pulses start separately in
        // onResume.
        startAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero delay still routes the start through the handler, so the first circle starts from
        // the message loop and the second follows DELAY_DURATION later.
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_FIRST, 0);
    }


    @Override
    public void onPause() {
        super.onPause();
        firstAnimator.cancel();
        secondAnimator.cancel();
        // Removing both codes also drops a second-circle start that is still queued from the last
        // resume.
        handler.removeMessages(MESSAGE_SHOW_FIRST);
        handler.removeMessages(MESSAGE_SHOW_SECOND);
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter unsubscribes its streams and asks the chat service to close the
        // connection.
        presenter.onDestroy();
        handler = null;

    }

    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.cancelOrder();
        }
    };

    /**
     * Returns false for any other code, so the Handler falls back to its own handleMessage.
     */
    private Handler.Callback handleMessage = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean handled = false;
            if (message.what == MESSAGE_SHOW_SECOND) {
                secondAnimator.start();
                handled = true;
            } else if (message.what == MESSAGE_SHOW_FIRST) {
                firstAnimator.start();
                // Only the first message chains the second, so each resume produces one staggered
                // pair.
                handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SECOND, DELAY_DURATION);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * An ended animator is replaced by a fresh one loaded from the resource, given the same
     * target, duration and listener, and started. This keeps the circle pulsing for as long as the
     * screen stays resumed.
     */
    private AnimatorListenerAdapter listenerAdapterFirst = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The cancel in onPause ends the animation too: only a resumed screen starts the next.
            if (isResumed()) {
                firstAnimator = AnimatorInflater
                        .loadAnimator(getActivity(), R.animator.circle_serach_animator);
                firstAnimator.setTarget(firstView);
                firstAnimator.setDuration(2000);
                firstAnimator.addListener(listenerAdapterFirst);
                firstAnimator.start();
            }
        }
    };

    /**
     * Runs the same restart loop for the second circle, which keeps its one-second lag behind the
     * first.
     */
    private AnimatorListenerAdapter listenerAdapterSecond = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (isResumed()) {
                secondAnimator = AnimatorInflater
                        .loadAnimator(getActivity(), R.animator.circle_serach_animator);
                secondAnimator.setTarget(secondView);
                secondAnimator.setDuration(2000);
                secondAnimator.addListener(listenerAdapterSecond);
                secondAnimator.start();
            }
        }
    };

    @Override
    public void showError(String message, boolean showTryBrn) {
        // Each View callback does nothing once the fragment is detached, because
        // getFragmentManager and the parent no longer apply then.
        if (isAdded()) {
            // Pops the top back stack entry, then lets the parent show the message and passes the
            // retry flag on.
            getFragmentManager().popBackStack();
            orderTableInterface.showError(message, showTryBrn);
        }
    }

    @Override
    public void openPaymentFragment(OrderResponse orderResponse) {
        if (isAdded()) {
            orderTableInterface.openPaymentFragment(orderResponse);
        }
    }

    @Override
    public void showSuccessFragment() {
        if (isAdded()) {
            // Success is reported through the parent's error display with a fixed text and no
            // retry; unlike showError, nothing is popped here.
            orderTableInterface.showError("Order successfully verified", false);
        }
    }

    @Override
    public void closeOrderTable() {
        if (isAdded()) {

            // Pops back to the entry just below the top, inclusive. With 3 entries, position 1 is
            // removed with everything above it, which leaves entry 0; with 1 entry the clamp gives
            // 0 and the whole stack is popped.
            int backStackCount = getFragmentManager().getBackStackEntryCount();
            int fragmentPosition = backStackCount - 2;
            if(fragmentPosition < 0) {
                fragmentPosition = 0;
            }
            String tag = getFragmentManager().getBackStackEntryAt(fragmentPosition).getName();
            getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void stopAnimation() {
        firstAnimator.cancel();
        secondAnimator.cancel();
    }

    private void startAnimation() {
        // The pattern "mm:ss:S" turns the remaining milliseconds into minutes, seconds and
        // milliseconds; for example, 119900 is shown as 01:59:900.
        final DateFormat dateFormat = new SimpleDateFormat("mm:ss:S", Locale.getDefault());
        // The remaining time is a duration, not a local time: no zone offset may shift it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // counts down two minutes in 100 ms steps, updating the label on the UI thread
        new Thread(() -> {
            // 120000 ms is two minutes. The loop ends only when time is exactly 0, which 1200
            // steps of 100 ms reach.
            int time = 120000;
            while (time != 0) {
                // The last step waits for the screen to be resumed: its popBackStack throws once
                // the state is saved, e.g. with the app in the background.
                if (time > 100 || isResumed()) time -= 100;
                final int finalTime = time;
                try {
                    // getActivity returns null once the fragment is detached; the exception that
                    // follows lands in the catch below and ends the loop.
                    getActivity().runOnUiThread(() -> {
                        // Checked again on the UI thread because the fragment may be detached
                        // between posting the task and running it.
                        if (isAdded() && getActivity() != null) {
                            tvTime.setText(dateFormat.format(new Date(finalTime)));
                            if (finalTime == 0) {
                                // The timeout applies only while this screen, named after its
                                // class, is the top back stack entry, so a screen that has already
                                // been replaced is not popped.
                                if (getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()
                                        - 1).getName().equals(OrderTimerFragment.class.getName())) {
                                    getFragmentManager().popBackStack();
                                    orderTableInterface.showError(getString(R.string.error_order_timeout_error), true);

                                }
                            }
                        }
                    });
                    Thread.sleep(100);
                } catch (Exception e) {
                    // Any failure, an interrupted sleep included, sets time to 0, which ends the
                    // loop.
                    time = 0;
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
