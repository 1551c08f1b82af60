/*
 * Drives the dish list screen. It opens and closes the search bar by animating its width, passes
 * search text to ShopAdapter, starts the taste filter picker for a result and places a phone call
 * to a place. onSearchClick stores the bar's full width in a field that onSearchClose later
 * shrinks from, so a close is expected after an open on the same instance. ResizeAnimation, also
 * used by the taste picker's presenter, sets a view's layout width on each frame.
 */
package hubble.bubble.shop.presenters.impl;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hubble.bubble.map.MapFragment;
import hubble.bubble.models.Place;
import hubble.bubble.shop.adapters.ShopAdapter;
import hubble.bubble.shop.presenters.ShopPresenter;
import hubble.bubble.shop.result_act.TastesFilterActivity;
import hubble.bubble.utils.Utils;

import java.util.ArrayList;

public class ShopImpl implements ShopPresenter {

    /**
     * Full width of the search bar, saved by the last onSearchClick; it is zero before the first
     * open, so a close then animates from 0 to 0.
     */
    private int tmpSearchWidth;
    /**
     * Duration in milliseconds of both the open and the close animation, changed through
     * setAnimDuration.
     */
    private int animDuration = 300;


    /**
     * Does nothing, so tapping a dish has no effect through this presenter.
     */
    @Override
    public void onItemClick(long dishId) {
    }

    @Override
    public void onSearchClick(RelativeLayout rlSearch, int searchWidth) {
        tmpSearchWidth = searchWidth;
        // The width is set to zero and laid out before the animation starts, so the bar does not
        // show at full width on the first frame.
        rlSearch.getLayoutParams().width = 0;
        rlSearch.requestLayout();
        ResizeAnimation animation = new ResizeAnimation(rlSearch, 0, tmpSearchWidth);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The bar becomes visible only once it starts growing from zero width.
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
        // Clears the text, so the next open starts with an empty field.
        etSearch.setText("");
        ResizeAnimation animation = new ResizeAnimation(rlSearch, tmpSearchWidth, 0);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE after shrinking, so the bar takes no layout space and stays hidden
                // until the next open.
                rlSearch.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rlSearch.startAnimation(animation);
    }

    @Override
    public void onSearchApply(String searchText, ShopAdapter adapter) {
        // Any exception from filtering, such as one from a null search text, is printed and not
        // rethrown, and the shown list stays as it was.
        try {
            adapter.search(searchText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterClick(Fragment frag, ArrayList<Long> filterIds) {
        Intent filter = new Intent(frag.getActivity(), TastesFilterActivity.class);
        filter.putExtra("is_m_choice", true);
        // The ids extra is left out when null, so the picker gets no preselected tastes. Its reply
        // uses the same "tasteIds" key that TasteImpl.onDoneClick sets.
        if (filterIds != null) filter.putExtra("tasteIds", filterIds);

        // The fragment's onActivityResult receives the picker's result under TASTE_REQ_CODE.
        frag.startActivityForResult(filter, TastesFilterActivity.TASTE_REQ_CODE);
    }

    @Override
    public void onOrderNowClick(Fragment frag, Place place) {
        // The call is placed only when Utils reports that CALL_PHONE is granted; otherwise this
        // method returns without calling.
        boolean hasPermissions = Utils.getPermissionInFragment(frag.getActivity(), frag, MapFragment.CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE});

        if (hasPermissions) {
            // ACTION_CALL starts the call at once rather than opening the dialer; a phone of "123"
            // gives the URI "tel:123".
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
            frag.startActivity(intent);
        }
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }


    /**
     * Animates a view's layout width between two values and asks for a new layout on every frame.
     * willChangeBounds returns true to tell the framework that the view's bounds change while the
     * animation runs.
     */
    static class ResizeAnimation extends Animation {

        private float mToWidth;
        private float mFromWidth;
        private View mView;

        ResizeAnimation(View view, float fromWidth, float toWidth) {
            mToWidth = toWidth;
            mFromWidth = fromWidth;
            mView = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend over the interpolated time: from 0 to 400, time 0.5 gives 200. The cast
            // below truncates this to whole pixels.
            float width = mFromWidth + (mToWidth - mFromWidth) * interpolatedTime;
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.width = (int) width;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void scaleCurrentDuration(float scale) {
            super.scaleCurrentDuration(scale);
        }
    }

}
