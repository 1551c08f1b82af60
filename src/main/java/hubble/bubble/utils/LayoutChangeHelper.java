/*
 * Attaches global-layout listeners to a view tree. checkKeyboard reports the keyboard shown or
 * hidden on every layout pass and returns its listener so the caller can remove it.
 * checkIfLayoutShown fires once after the next layout and then unregisters itself.
 */
package hubble.bubble.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutChangeHelper {
    public static ViewTreeObserver.OnGlobalLayoutListener checkKeyboard(final View root, final KeyboardListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // This is the root height minus the visible frame height. For example, 1920 minus
                // a 1100 tall frame gives 820, which is over 300 and reports shown, while 1920
                // minus 1800 gives 120 and reports hidden.
                int heightDiff = root.getRootView().getHeight() - (r.bottom - r.top);
                // Runs on every layout pass, so the listener can receive the same state
                // repeatedly.
                if (heightDiff > 300)
                    listener.onKeyBoardShown();
                else
                    listener.onKeyBoardHidden();
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        return globalLayoutListener;
    }

    public static void checkIfLayoutShown(final View root, final LayoutShownListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listener.onLayoutShown();
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }

    public interface LayoutShownListener {
        void onLayoutShown();
    }

    public interface KeyboardListener {
        void onKeyBoardShown();
        void onKeyBoardHidden();
    }
}
