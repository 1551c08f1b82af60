/*
 * Feeds a ViewPager from a list of views that are already built. instantiateItem attaches the view
 * at a position and returns that view as the page key. destroyItem detaches it again, and
 * isViewFromObject matches a page to its view by identity.
 */
package hubble.bubble.place_details;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of ready views, one view per page.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private List<View> views;

    public PhotoPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so addView throws if this view is still attached
        // elsewhere. The same view must not appear twice in the list.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
