/*
 * Declares the actions of the taste picker screen: showing, hiding and applying its search bar,
 * and closing the picker with or without the chosen ids.
 */
package hubble.bubble.shop.presenters;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hubble.bubble.shop.adapters.TasteAdapter;

import java.util.ArrayList;

public interface TastesPresenter {

    void onSearchClick(RelativeLayout rlSearch, int searchWidth);

    void onSearchClose(RelativeLayout rlSearch, EditText etSearch);

    void onSearchApply(String searchText, TasteAdapter adapter);

    void onDoneClick(Activity act, ArrayList<Long> ids);

    void onBackClick(Activity act);

}
