/*
 * Holds the promotion list parsed from a place-promotion response.
 */
package hubble.bubble.promotion.city;

import java.util.ArrayList;

public class PlacePromotionResponse {
    public ArrayList<PlacePromotion> placePromotions;
}
