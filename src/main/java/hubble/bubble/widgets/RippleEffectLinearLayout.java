package hubble.bubble.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that acts as one button: a click spreads a ripple over the layout, and the
 * ripple-complete listener is called when it has covered it.
 */
public class RippleEffectLinearLayout extends LinearLayout {

    private final RippleEffect ripple = new RippleEffect(this);
    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleEffectLinearLayout(Context context) {
        super(context);
    }

    public RippleEffectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleEffectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener onRippleCompleteListener) {
        this.onRippleCompleteListener = onRippleCompleteListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The whole layout is one button, so its children never take the touch
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ripple.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        ripple.start(() -> {
            if (onRippleCompleteListener != null) {
                onRippleCompleteListener.onComplete(this);
            }
        });
        return super.performClick();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ripple.draw(canvas);
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleEffectLinearLayout layout);
    }
}
