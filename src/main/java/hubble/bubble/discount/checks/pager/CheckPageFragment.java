/*
 * Renders one check as a pager page: place name and address, date with time, total, signed bonus,
 * and a list of goods separated by one-pixel dividers. newInstance sets the check, place and
 * display width directly on the new fragment. onSaveInstanceState writes the check and place to
 * the saved state so that onCreate can restore them when the fragment is recreated. onViewCreated
 * then fills the views found in onCreateView.
 */
package hubble.bubble.discount.checks.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Check;
import hubble.bubble.models.Good;
import hubble.bubble.models.Place;
import hubble.bubble.utils.UIUtils;

public class CheckPageFragment extends Fragment {
    private TextView tvAddress;
    private TextView tvPlaceName;
    private TextView tvDate;
    private TextView tvTotal;
    private TextView tvBonuses;
    private TextView tvPlus;
    private LinearLayout llGoodsContainer;

    private Check check;
    private Place place;
    private int displayWidth;

    /**
     * ChecksPagerAdapter.getItem calls this for each position, with that position's check, the
     * shared place and the display width.
     */
    public static CheckPageFragment newInstance(Check check, Place place, int displayWidth) {
        CheckPageFragment checkPageFragment = new CheckPageFragment();
        checkPageFragment.setCheck(check);
        checkPageFragment.setPlace(place);
        checkPageFragment.setDisplayWidth(displayWidth);
        return checkPageFragment;
    }

    public void setCheck(Check check) {
        this.check = check;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the manager recreates (rotation, process death) is not made by getItem: it takes
        // its check and place back from the saved state.
        if (savedInstanceState != null) {
            check = savedInstanceState.getParcelable("check");
            place = savedInstanceState.getParcelable("place");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the keys must match there.
        outState.putParcelable("check", check);
        outState.putParcelable("place", place);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_page, container, false);

        tvAddress = (TextView) view.findViewById(R.id.fragment_check_page_tv_address);
        tvPlaceName = (TextView) view.findViewById(R.id.fragment_check_page_tv_place_name);
        tvDate = (TextView) view.findViewById(R.id.fragment_check_page_tv_date);
        tvTotal = (TextView) view.findViewById(R.id.fragment_check_page_tv_total_price);
        tvBonuses = (TextView) view.findViewById(R.id.fragment_check_page_tv_bonuses);
        tvPlus = (TextView) view.findViewById(R.id.fragment_check_page_tv_plus);
        llGoodsContainer = (LinearLayout) view.findViewById(R.id.fragment_check_page_ll_goods_container);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no check or no place, the page keeps its empty layout rather than failing.
        if (check == null || place == null)
            return;

        tvPlaceName.setText(place.getName());
        tvAddress.setText(place.getAddress());
        tvDate.setText(UIUtils.getDateWithTime(check.getCreatedDate()));
        tvTotal.setText(String.valueOf(check.getTotalPrice()));
        tvBonuses.setText(String.valueOf(check.getBonus()));
        // The plus sign sits in its own view and is blank for negative bonuses, whose text already
        // starts with a minus; a bonus of 0 shows "+" and "0".
        tvPlus.setText(check.getBonus() < 0 ? "" : "+");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Each good is preceded by a divider, and one more divider closes the list, so n goods
        // give n+1 dividers: two goods lay out as divider, good, divider, good, divider, and no
        // goods leave a single divider.
        for (Good good : check.getGoods()) {
            addGoodToList(inflater, good);
        }
        llGoodsContainer.addView(createDivider());
    }

    private void addGoodToList(LayoutInflater inflater, Good good) {
        llGoodsContainer.addView(createDivider());

        // Inflating against the container without attaching lets the row take LinearLayout
        // parameters from it; addView then attaches it after the divider.
        View view = inflater.inflate(R.layout.item_good_check_pager, llGoodsContainer, false);
        TextView tvName = (TextView) view.findViewById(R.id.item_good_pager_tv_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.item_good_pager_tv_price);

        tvName.setText(good.getName());
        tvPrice.setText(String.valueOf(good.getPrice()));
        llGoodsContainer.addView(view);
    }

    /**
     * Builds a full-width view one pixel tall whose background is the divider colour. A new one is
     * made on every call because a view can have only one parent.
     */
    private View createDivider() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackground(ContextCompat.getDrawable(getActivity(), R.color.divider_color));
        return view;
    }
}
