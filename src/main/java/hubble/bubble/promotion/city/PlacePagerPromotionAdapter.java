package hubble.bubble.promotion.city;

import android.view.View;

import hubble.bubble.place_details.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of one place's promotion cards, built beforehand as views.
 */
public class PlacePagerPromotionAdapter extends PhotoPagerAdapter {

    public PlacePagerPromotionAdapter(ArrayList<View> views) {
        super(views);
    }
}
