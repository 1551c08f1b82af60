/*
 * Plain data holder that pairs one place with the list of promotions it runs, filled in through
 * its setters.
 */
package hubble.bubble.promotion.city;

import hubble.bubble.models.Place;
import hubble.bubble.models.Promotion;

import java.util.ArrayList;

/**
 * One place with the promotions it runs.
 */
public class PlacePromotion {
    private Place place;
    private ArrayList<Promotion> promotions;

    /**
     * Both fields stay null until setPlace and setPromotions run, so readers must allow for null.
     */
    public PlacePromotion() {
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
    }
}
