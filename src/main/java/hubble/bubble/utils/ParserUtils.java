/*
 * Provides Gson readers that tolerate missing values, plus a helper that pulls a message out of an
 * OkHttp response body. Each element getter maps a null or JSON-null element to a default: 0 for
 * int and float, false for boolean, and null for String and Long. Gson still throws for an element
 * of the wrong type.
 */
package hubble.bubble.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

    public static int getIntSafely(JsonElement element) {
        return element == null || element == JsonNull.INSTANCE? 0 : element.getAsInt();
    }

    public static String getStringSafely(JsonElement element) {
         return element == null || element == JsonNull.INSTANCE? null : element.getAsString();
    }

    public static JsonArray getArraySafely(JsonObject jsonObject, String key) {
        return jsonObject == null || jsonObject.isJsonNull()? null : jsonObject.getAsJsonArray(key);
    }

    public static JsonObject getObjectSafely(JsonObject jsonObject, String key) {
        // A key holding JSON null yields null here before the cast, and a missing key also gives
        // null.
        return jsonObject == null || jsonObject.isJsonNull()
                || jsonObject.has(key) && jsonObject.get(key).isJsonNull()? null
                : jsonObject.getAsJsonObject(key);
    }

    public static boolean getBooleanSafely(JsonElement element) {
        return element == null || element == JsonNull.INSTANCE? false : element.getAsBoolean();
    }

    public static Float getFloatSafely(JsonElement element) {
        // The conditional promotes 0 to float, so a missing element returns a Float of 0.0.
        return element == null || element == JsonNull.INSTANCE? 0 : element.getAsFloat();
    }

    public static Long getLongSafely(JsonElement element) {
        return element == null || element == JsonNull.INSTANCE? null : element.getAsLong();
    }

    public static String getSuccessMessage(ResponseBody body, String defaultMes) {
        String message = defaultMes;
        if(body != null) {
            try {
                // string() consumes the body, so it cannot be read again afterward.
                String json = body.string();
                // optString returns an empty string when the key is absent, so any body that
                // parses replaces the default. The default survives only for a null body or a read
                // or parse failure.
                message = new JSONObject(json).optString("massage");
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        return message;
    }
}
