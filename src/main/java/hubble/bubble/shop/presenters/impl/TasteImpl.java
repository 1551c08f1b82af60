/*
 * Drives the taste picker screen the same way ShopImpl drives the dish list. Its search bar grows
 * from zero to a stored width and shrinks back using ShopImpl.ResizeAnimation, and search text
 * goes to TasteAdapter. Closing the picker either returns the chosen ids or returns nothing. As in
 * ShopImpl, onSearchClose shrinks from the width saved by the preceding onSearchClick.
 */
package hubble.bubble.shop.presenters.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hubble.bubble.shop.adapters.TasteAdapter;
import hubble.bubble.shop.presenters.TastesPresenter;

import java.util.ArrayList;

public class TasteImpl implements TastesPresenter {

    private int tmpSearchWidth;
    private int animDuration = 300;

    @Override
    public void onSearchClick(RelativeLayout rlSearch, int searchWidth) {
        tmpSearchWidth = searchWidth;
        rlSearch.getLayoutParams().width = 0;
        rlSearch.requestLayout();
        // ResizeAnimation is package-private in ShopImpl, so it can be used here only because both
        // classes share a package.
        ShopImpl.ResizeAnimation animation = new ShopImpl.ResizeAnimation(rlSearch, 0, tmpSearchWidth);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlSearch.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rlSearch.startAnimation(animation);
    }

    @Override
    public void onSearchClose(RelativeLayout rlSearch, EditText etSearch) {
        etSearch.setText("");
        ShopImpl.ResizeAnimation animation = new ShopImpl.ResizeAnimation(rlSearch, tmpSearchWidth, 0);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                rlSearch.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rlSearch.startAnimation(animation);
    }

    @Override
    public void onSearchApply(String searchText, TasteAdapter adapter) {
        // Unlike ShopImpl, this does not catch exceptions from search, so they reach the caller.
        adapter.search(searchText);
    }

    @Override
    public void onDoneClick(Activity act, ArrayList<Long> ids) {
        Intent intent = new Intent();
        // The ids go back under "tasteIds", the same key ShopImpl.onFilterClick uses to send the
        // current selection, with RESULT_OK for the caller's onActivityResult.
        intent.putExtra("tasteIds", ids);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }

    @Override
    public void onBackClick(Activity act) {
        // No result is set, so the caller gets Activity.RESULT_CANCELED and no intent data.
        act.finish();
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

}
