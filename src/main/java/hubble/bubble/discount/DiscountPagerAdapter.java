package hubble.bubble.discount;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hubble.bubble.R;
import hubble.bubble.discount.checks.ChecksFragment;
import hubble.bubble.discount.goods.GoodsFragment;
import hubble.bubble.models.Check;
import hubble.bubble.models.Good;
import hubble.bubble.models.Place;

import java.util.ArrayList;

/**
 * Провайдер для pager с данными для балансов (товары и чеки)
 */

public class DiscountPagerAdapter extends FragmentPagerAdapter {

    //region Global variables

    private String[] title = new String[]{"Goods", "Checks"};

    /**
     * Page order is goods, then checks; title indexes must match it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(2);

    //endregion

    //region Constructor

    public DiscountPagerAdapter(FragmentManager fm, ArrayList<Check> checks, ArrayList<Good> goods, Place place, Context context) {
        super(fm);

        // Replaces the default English titles with string resources, in the same goods-then-checks
        // order.
        title = new String[]{context.getString(R.string.text_goods), context.getString(R.string.text_checks)};

        //создаем фрагмент для отображения списка покупок
        ChecksFragment checksFragment = new ChecksFragment();
        checksFragment.setChecks(checks);
        checksFragment.setPlace(place);

        //создаем фрагмент для отображения списка товаров
        GoodsFragment goodsFragment = new GoodsFragment();
        goodsFragment.setGoods(goods);

        //добавляем фрагменты в список
        fragments.add(goodsFragment);
        fragments.add(checksFragment);
    }

    //endregion

    //region Pager adapter

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 exist; any other index throws from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    //endregion
}
