/*
 * Pages a list of promotions two per page in a ViewPager that appears endless. The constructor
 * pads the list to an even size and counts the pairs, getCount reports a fixed large number of
 * pages, and getItem wraps each page position back onto a pair. getCenterPosition gives a starting
 * page in the middle that maps to the first pair, and destroyItem removes each destroyed page
 * fragment from the fragment manager.
 */
package hubble.bubble.promotion.double_promtion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import hubble.bubble.models.Promotion;

import java.util.ArrayList;

public class DoublePromotionAdapter extends FragmentPagerAdapter
{
    /*
    /  Specific class that be used as adapter in ViewPager, for hookahs, where
    /  each page consists of two promotions
    */

    private FragmentManager fragmentManager;
    private ArrayList<Promotion> promotions;
    public int pairCount;
    private DoublePromotionFragment.OnDoubleHookahClickListener listener;

    public DoublePromotionAdapter(FragmentManager fm,
                                  ArrayList<Promotion> promotions,
                                  DoublePromotionFragment.OnDoubleHookahClickListener listener)
    {
        super(fm);
        fragmentManager = fm;
        this.promotions = promotions;
        // getPairCount changes the caller's list: an odd-sized list gets its first promotion
        // appended, so [A, B, C] becomes [A, B, C, A] with two pairs.
        pairCount = getPairCount();
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position)
    {
        Log.e("position",""+position );

        Promotion firstHookah = null;
        Promotion secondHookah = null;
        DoublePromotionFragment doublePromotionFragment;
        int firstPosition;
        int secondPosition;

        // Pages wrap by modulo: with two pairs, page 7 shows pair 1, which is items 2 and 3.
        int virtualPos = position % pairCount;

        firstHookah = promotions.get(2*virtualPos);

        if ((2*virtualPos + 1) > (promotions.size() - 1))
        {
            secondHookah = null;
        } else
        {
            secondHookah = promotions.get(2*virtualPos + 1);
        }

        // indexOf finds the first equal element, so the appended copy of the first promotion
        // reports position 0.
        firstPosition = promotions.indexOf(firstHookah);
        secondPosition = promotions.indexOf(secondHookah);

        doublePromotionFragment = DoublePromotionFragment.getInstance(firstHookah, secondHookah, firstPosition, secondPosition);
        doublePromotionFragment.setOnDoubleHookahClickListener(listener);

        return doublePromotionFragment;
    }

    @Override
    public int getCount()
    {
        // Any non-empty list reports 1000 pages; a null or empty one has no page.
        return promotions == null || pairCount == 0 ? 0 : 1000;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);

        Fragment mCurrentFragment = (Fragment) object;

        FragmentTransaction trans = fragmentManager
                .beginTransaction();

        trans.remove(mCurrentFragment);

        trans.commit();
    }

    private int getPairCount() {
        int pairCount = 0;
        if (promotions != null)
        {
            if (promotions.size() % 2 != 0)
            {
                promotions.add(promotions.get(0));
            }
            pairCount = promotions.size() / 2;
        }
        return pairCount;
    }

    public int getCenterPosition()
    {
        // With 1000 pages and three pairs, centre 500 has remainder 2, giving page 498, which maps
        // to pair 0.
        int centerPos = getCount()/2;
        int res = pairCount == 0 ? 0 : centerPos%pairCount;
        return centerPos - res;
    }
}
