package hubble.bubble.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Scrollable tab strip whose tabs are at least a share of the screen width, so a few tabs fill
 * the row while many tabs scroll.
 */
public class CustomTabLayout extends TabLayout {

    private int tabMinWidth;

    public CustomTabLayout(Context context) {
        super(context);
        setTabMode(MODE_SCROLLABLE);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabMode(MODE_SCROLLABLE);
    }

    /**
     * Call before the tabs are added. For example, 3 tabs on a 1080 px screen are each at least
     * 360 px wide.
     */
    public void initTabMinWidth(int tabCount) {
        if (tabCount > 0) {
            tabMinWidth = getResources().getDisplayMetrics().widthPixels / tabCount;
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        if (tabMinWidth > 0) {
            // Child 0 is the strip that holds one view per tab, in tab order
            ((ViewGroup) getChildAt(0)).getChildAt(position).setMinimumWidth(tabMinWidth);
        }
    }
}
