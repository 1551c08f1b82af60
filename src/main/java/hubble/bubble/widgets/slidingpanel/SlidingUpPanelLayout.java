package hubble.bubble.widgets.slidingpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two children of its own size: the first is the content behind (the map), the second a
 * panel that slides over it. Expanded, the panel's top is at 0; collapsed, it is moved down out of
 * sight. A vertical drag on the panel moves it, and on release it settles at one end.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int SETTLE_DURATION = 300;

    private View scrollableView;
    private int scrollableViewOffset;
    private boolean enableDragViewTouchEvents;
    private PanelSlideListener panelSlideListener;

    /**
     * Where the panel's top is, 0 when expanded and the layout height when collapsed.
     */
    private int panelTop;
    private boolean isExpanded = true;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private float lastY;
    private boolean isDragging;
    private VelocityTracker velocityTracker;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * True lets the panel's children keep their touches: the scrollable view scrolls and rows get
     * taps, and only a pull down while the scrollable view is at its top moves the panel. False
     * gives every vertical drag on the panel to the panel.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        enableDragViewTouchEvents = enabled;
    }

    /**
     * The view inside the panel that scrolls, and the height of the empty space above its first
     * row (the part of the panel the content behind shows through).
     */
    public void setScrollableView(View scrollableView, int offset) {
        this.scrollableView = scrollableView;
        scrollableViewOffset = offset;
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        this.panelSlideListener = panelSlideListener;
    }

    public void expandPane() {
        smoothSlideTo(0);
    }

    public void collapsePane() {
        smoothSlideTo(getHeight());
    }

    /**
     * Moves the panel's top to newTop and reports the new slide offset (1 expanded, 0 collapsed).
     */
    public void onPanelDragged(int newTop) {
        panelTop = newTop;
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        panel.offsetTopAndBottom(newTop - panel.getTop());
        if (panelSlideListener != null) {
            float slideOffset = getHeight() > 0 ? (float) (getHeight() - newTop) / getHeight() : 1f;
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void smoothSlideTo(final int targetTop) {
        stopSettling();
        settleAnimator = ValueAnimator.ofInt(panelTop, targetTop);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(animation -> onPanelDragged((int) animation.getAnimatedValue()));
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                isExpanded = targetTop == 0;
                if (panelSlideListener != null) {
                    if (isExpanded) {
                        panelSlideListener.onPanelExpanded(getPanel());
                    } else {
                        panelSlideListener.onPanelCollapsed(getPanel());
                    }
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            // Without its end listener, so a stopped slide reports no state
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isExpanded && settleAnimator == null) {
            panelTop = h;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View panel = getPanel();
        if (panel != null) {
            panel.layout(0, panelTop, width, panelTop + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!isDragging && getPanel() != null && downY >= panelTop && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(dx) && canDragPanel(dy)) {
                    startDrag(ev);
                }
                break;
        }
        return isDragging;
    }

    private boolean canDragPanel(float dy) {
        if (!enableDragViewTouchEvents || scrollableView == null) {
            return true;
        }
        return dy > 0 && !scrollableView.canScrollVertically(-1);
    }

    private void startDrag(MotionEvent ev) {
        stopSettling();
        isDragging = true;
        lastY = ev.getY();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; kept only if it is on the panel
                downX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                return getPanel() != null && downY >= panelTop;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
                        return true;
                    }
                    startDrag(ev);
                }
                velocityTracker.addMovement(ev);
                int newTop = panelTop + Math.round(ev.getY() - lastY);
                lastY = ev.getY();
                onPanelDragged(Math.max(0, Math.min(newTop, getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    release();
                }
                isDragging = false;
                return true;
        }
        return true;
    }

    /**
     * A fling settles the panel in its direction. Otherwise it collapses once it has moved down by
     * more than half of the part below the scrollable view's empty top.
     */
    private void release() {
        velocityTracker.computeCurrentVelocity(1000);
        float velocityY = velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        boolean collapse;
        if (Math.abs(velocityY) > minFlingVelocity) {
            collapse = velocityY > 0;
        } else {
            collapse = panelTop > (getHeight() - scrollableViewOffset) / 2;
        }
        smoothSlideTo(collapse ? getHeight() : 0);
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }
}
