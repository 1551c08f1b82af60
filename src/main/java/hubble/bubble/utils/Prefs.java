/*
 * Keeps the user id, auth key, phone, push token, chat city and cached city list in one private
 * preferences file. Each value has its own static get and set pair. The city list is stored as
 * Gson JSON text; the other values are plain strings, longs or ints with fixed defaults.
 */
package hubble.bubble.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import hubble.bubble.models.City;

import io.realm.RealmObject;

import java.util.ArrayList;

/**
 * Static wrapper over the app's SharedPreferences. The city list is kept as Gson JSON.
 */
public class Prefs {

    /**
     * Name of the single file every accessor opens; renaming it leaves values already saved behind
     * under the old name.
     */
    private static final String PREFS_NAME = "hubble_bubble_prefs";
    private static final String MY_ID = "my_id";
    private static final String AUTH_KEY = "auth_key";
    private static final String USER_PHONE = "user_phone";
    private static final String CITIES = "cities";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String CHAT_CITY_ID = "chat_city_id";

    // Same rule as ApiHelper: fields of RealmObject itself are not written.
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skipping the fields declared on RealmObject itself leaves only the model's
                    // own fields in the JSON.
                    return f.getDeclaringClass().equals(RealmObject.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 (Consts.NOT_LOGINED) when nobody is logged in, -2 when the login was skipped.
     */
    public static long getMyId(Context context) {
        return get(context).getLong(MY_ID, Consts.NOT_LOGINED);
    }

    /**
     * apply() writes in the background and returns at once; a read right after it already sees the
     * new value through the in-memory copy.
     */
    public static void setMyId(Context context, long id) {
        get(context).edit().putLong(MY_ID, id).apply();
    }

    public static String getAuthKey(Context context) {
        // Empty string, not null, when nothing was saved; the phone and the push token follow the
        // same rule.
        return get(context).getString(AUTH_KEY, "");
    }

    public static void setAuthKey(Context context, String authKey) {
        get(context).edit().putString(AUTH_KEY, authKey).apply();
    }

    public static String getUserPhone(Context context) {
        return get(context).getString(USER_PHONE, "");
    }

    /**
     * Null when no list was saved yet.
     */
    public static ArrayList<City> getCities(Context context) {
        String json = get(context).getString(CITIES, null);
        if (json == null)
            return null;
        // The TypeToken carries the generic ArrayList<City> type, which a plain class literal
        // would lose to erasure.
        return gson.fromJson(json, new TypeToken<ArrayList<City>>() {}.getType());
    }

    public static void setCities(Context context, ArrayList<City> cities) {
        get(context).edit().putString(CITIES, gson.toJson(cities)).apply();
    }

    public static String getFCMToken(Context context) {
        return get(context).getString(FCM_TOKEN, "");
    }

    public static void setFCMToken(Context context, String token) {
        get(context).edit().putString(FCM_TOKEN, token).apply();
    }

    public static int getChatCityId(Context context) {
        // -1 when no chat city has been stored.
        return get(context).getInt(CHAT_CITY_ID, -1);
    }

    public static void setChatCityId(Context context, int cityId) {
        get(context).edit().putInt(CHAT_CITY_ID, cityId).apply();
    }
}
