/*
 * Pager adapter over two fixed arrays given at construction. The page count is the length of the
 * fragments array, and titles must have at least as many entries or getPageTitle throws.
 */
package hubble.bubble.image_picker.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the picker; titles[i] is the tab title of fragments[i].
 */
public class GalleryTabsAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; each position returns the same instance, and the pager decides when to
     * use it.
     */
    private Fragment[] fragments;
    private String[] titles;

    public GalleryTabsAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
