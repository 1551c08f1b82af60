/*
 * Feeds a pager with promotion pages that seem to loop: it reports 1000 pages and maps each index
 * onto the list by its remainder. Each page is a new SinglePromotionFragment given the shared
 * click listener. getCenterPosition gives a starting index near the middle that maps to the first
 * promotion. destroyItem also removes the fragment from the manager.
 */
package hubble.bubble.promotion.single_promotion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import hubble.bubble.models.Promotion;

import java.util.ArrayList;

public class SinglePromotionAdapter extends FragmentPagerAdapter {

    private ArrayList<Promotion> promotions;
    private FragmentManager fragmentManager;
    private SinglePromotionFragment.OnSingleHookahClickListener listener;
    public int promotionCount;

    public SinglePromotionAdapter(FragmentManager fm, ArrayList<Promotion> promotions, SinglePromotionFragment.OnSingleHookahClickListener listener) {
        super(fm);
        this.fragmentManager = fm;
        this.promotions = promotions;
        promotionCount = promotions == null ? 0 : promotions.size();
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: position 503 with 3 promotions gives 503 % 3 = 2. getCount is 0 when there are
        // no promotions, so the pager has no page to request here.
        int realPosition = position % promotionCount;
        SinglePromotionFragment fragment = SinglePromotionFragment.newInstance(promotions.get(realPosition), realPosition);
        fragment.setOnSingleHookahClickListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return promotions == null || promotionCount == 0 ? 0 : 1000;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Fragment cf = (Fragment) object;
        fragmentManager.beginTransaction().remove(cf).commit();
    }

    public int getCenterPosition() {
        if (promotionCount == 0) return 0;
        // Example with 3 promotions: 1000 / 2 = 500, 500 % 3 = 2, so the result is 498, which maps
        // to index 0.
        int centerInt = getCount() / 2;
        int balance = centerInt % promotionCount;
        return centerInt - balance;
    }
}
