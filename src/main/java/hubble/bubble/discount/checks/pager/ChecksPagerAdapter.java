/*
 * Supplies one CheckPageFragment per check for the check pager, with every page sharing one place
 * and the display width.
 */
package hubble.bubble.discount.checks.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hubble.bubble.models.Check;
import hubble.bubble.models.Place;

import java.util.ArrayList;

public class ChecksPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Check> checks;
    private Place place;
    private int displayWidth;

    public ChecksPagerAdapter(FragmentManager fm, ArrayList<Check> checks, Place place, int displayWidth) {
        super(fm);
        this.checks = checks;
        this.place = place;
        this.displayWidth = displayWidth;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager holds no fragment for this position; pages the
        // manager recreates restore their own check and place.
        return CheckPageFragment.newInstance(checks.get(position), place, displayWidth);
    }

    @Override
    public int getCount() {
        return checks == null ? 0 : checks.size();
    }
}
