/*
 * Turns a JSON array of places, each with a nested "promotions" array, into one
 * PlacePromotionResponse. Gson calls deserialize once for the top-level array. Each element goes
 * back to the Gson context to build a Place, and again once per entry in its promotions array.
 * Every promotion is then linked to the place it came from.
 */
package hubble.bubble.api.deserialiser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import hubble.bubble.models.Place;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.city.PlacePromotion;
import hubble.bubble.promotion.city.PlacePromotionResponse;
import hubble.bubble.utils.ParserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlaceResponseDeserialiser implements JsonDeserializer<PlacePromotionResponse> {
    @Override
    public PlacePromotionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The top-level value must be an array and each element an object, or getAsJsonArray and
        // getAsJsonObject throw.
        final JsonArray jsonArray = json.getAsJsonArray();
        ArrayList<PlacePromotion> placePromotions = new ArrayList<>();
        for (JsonElement item : jsonArray) {
            JsonObject itemObject = item.getAsJsonObject();
            // The whole item object is handed to Gson for Place, so the "promotions" key is simply
            // part of the input it sees.
            final Place place = context.deserialize(itemObject, Place.class);
            JsonArray promotionsJson = ParserUtils.getArraySafely(itemObject, "promotions");
            ArrayList<Promotion> promotionList = new ArrayList<>();
            for (JsonElement promotionJsonElement : promotionsJson) {
                JsonObject promotionJsonItem = promotionJsonElement.getAsJsonObject();
                Promotion promotion = context.deserialize(promotionJsonItem, Promotion.class);
                // The Promotion and its PlacePromotion hold the same Place instance, not two
                // copies.
                promotion.setPlace(place);
                promotionList.add(promotion);
            }
            PlacePromotion placePromotion = new PlacePromotion();
            placePromotion.setPlace(place);
            placePromotion.setPromotions(promotionList);
            placePromotions.add(placePromotion);
        }
        PlacePromotionResponse response = new PlacePromotionResponse();
        // The list keeps the order of the input array, one PlacePromotion per element.
        response.placePromotions = placePromotions;
        return response;
    }
}
