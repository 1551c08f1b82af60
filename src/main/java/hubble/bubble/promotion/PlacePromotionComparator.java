/*
 * Orders promotions by place id ascending and, within one place, by updated date ascending; for
 * example, place 3 sorts before place 5, and two place-5 promotions sort oldest first.
 */
package hubble.bubble.promotion;

import hubble.bubble.models.Promotion;

import java.util.Comparator;

public class PlacePromotionComparator implements Comparator<Promotion> {

    @Override
    public int compare(Promotion promotion, Promotion t1) {
        return promotion.getPlace().getId() != t1.getPlace().getId() ?
                promotion.getPlace().getId() - t1.getPlace().getId() :
                Long.valueOf(promotion.getUpdatedDate()).compareTo(t1.getUpdatedDate());
    }
}
