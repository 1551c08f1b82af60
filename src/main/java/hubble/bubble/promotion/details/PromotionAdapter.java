/*
 * Feeds a view pager with one promotion details fragment per promotion, in list order.
 */
package hubble.bubble.promotion.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hubble.bubble.models.Promotion;

import java.util.ArrayList;

/**
 * One PromotionDetailsFragment page per promotion.
 */
public class PromotionAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Promotion> promotions;

    public PromotionAdapter(FragmentManager fm, ArrayList<Promotion> promotions) {
        super(fm);
        this.promotions = promotions;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks; the state pager adapter saves and
        // drops pages that move off screen.
        return PromotionDetailsFragment.getInstance(promotions.get(position));
    }

    @Override
    public int getCount() {
        return promotions.size();
    }
}
