/*
 * Orders promotions by city, placing the selected city after every other city, and within a city
 * by updated date ascending.
 */
package hubble.bubble.promotion;

import hubble.bubble.models.Promotion;

import java.util.Comparator;

public class PromotionComparator implements Comparator<Promotion> {

    private long selectedCity;

    public PromotionComparator(long selectedCity) {
        this.selectedCity = selectedCity;
    }

    @Override
    public int compare(Promotion promotion, Promotion t1) {
        // With selectedCity 2, cities 1, 2 and 4 sort as 1, 4, 2: a first argument in city 2
        // returns 1, a second returns -1, and the rest compare by id.
        return promotion.getCityId() != t1.getCityId() ?
                promotion.getCityId() == selectedCity ? 1 :
                        t1.getCityId() == selectedCity ? -1 :
                                promotion.getCityId() - t1.getCityId() :
                Long.valueOf(promotion.getUpdatedDate()).compareTo(t1.getUpdatedDate());
    }
}
