package hubble.bubble.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CrashHackViewPager extends ViewPager {

    @SuppressWarnings("unused")
    public CrashHackViewPager(Context context) {
        super(context);
    }

    public CrashHackViewPager(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is refused when there is no adapter or it has zero pages, so the pager
        // never starts a drag over empty content.
        return getAdapter() != null && getAdapter().getCount() != 0 && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getAdapter() != null && getAdapter().getCount() != 0) {
            // Errors thrown by the pager while handling touches are swallowed
            try {
                return super.onTouchEvent(event);
            } catch (IndexOutOfBoundsException e) {
            } catch (Throwable ignored) {
            }
        }
        // False without pages or when the pager threw, so then the touch is not reported as
        // consumed.
        return false;
    }
}
