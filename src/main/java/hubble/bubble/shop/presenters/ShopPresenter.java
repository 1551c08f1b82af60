/*
 * Declares the actions of the dish list screen: tapping an item, opening, closing and applying the
 * search bar, launching the taste filter with the current ids, and calling a place.
 */
package hubble.bubble.shop.presenters;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hubble.bubble.models.Place;
import hubble.bubble.shop.adapters.ShopAdapter;

import java.util.ArrayList;

public interface ShopPresenter {

    void onItemClick(long dishId);

    void onSearchClick(RelativeLayout rlSearch, int searchWidth);

    void onSearchClose(RelativeLayout rlSearch, EditText etSearch);

    void onSearchApply(String searchText, ShopAdapter adapter);

    void onFilterClick(Fragment frag, ArrayList<Long> filterIds);

    void onOrderNowClick(Fragment frag, Place place);

}
