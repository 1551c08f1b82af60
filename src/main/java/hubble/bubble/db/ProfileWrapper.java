/*
 * Stores and reads the signed-in user's profile in the default Realm. Two save paths, one
 * asynchronous with a listener and one blocking, merge an incoming User into the row with its id.
 * Strings, birth date, counts and status overwrite the stored values only when they are non-empty
 * or non-zero, while the three notification flags and cityId are always copied. The read helpers
 * look up the id held in Prefs and fall back to fixed defaults when no row exists, and
 * removeMyProfile deletes that row.
 */
package hubble.bubble.db;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import hubble.bubble.models.Card;
import hubble.bubble.models.User;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;

public class ProfileWrapper {
    public static final String MY_PROFILE = "my_profile";
    public static final String ID = "id";

    /**
     * Runs the merge on a background thread and returns at once. If no row exists, the whole
     * incoming user is copied in first, empty fields included, and the merge then fills only
     * fields that carry a value. An existing row keeps its lastName here, unlike in saveMyProfile.
     */
    public static void saveMyProfileAsync(User user, OnUserSaveListener listener) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(transactionRealm -> {
            User dbUser = transactionRealm.where(User.class).equalTo(ID, user.getId()).findFirst();
            if (dbUser == null) {
                User newUser = new User();
                newUser.setId(user.getId());
                dbUser = transactionRealm.copyToRealmOrUpdate(user);
            }

            // Null or empty strings and zero numbers count as absent, so a User carrying only some
            // fields updates those without clearing the rest.
            if (user.getName() != null && !user.getName().isEmpty()) dbUser.setName(user.getName());
            if (user.getPhone() != null && !user.getPhone().isEmpty()) dbUser.setPhone(user.getPhone());
            if (user.getEmail() != null && !TextUtils.isEmpty(user.getEmail())) dbUser.setEmail(user.getEmail());
            if (user.getAuthKey() != null && !TextUtils.isEmpty(user.getAuthKey())) dbUser.setAuthKey(user.getAuthKey());

            if (user.getBirthDate() != 0) dbUser.setBirthDate(user.getBirthDate());
            if (user.getBirthDate() != 0) dbUser.setBirthDate(user.getBirthDate());

            if (user.getAvaPath() != null && !TextUtils.isEmpty(user.getAvaPath()))
                dbUser.setAvaPath(user.getAvaPath());

            if (user.getHookasCount() != 0) dbUser.setHookasCount(user.getHookasCount());
            if (user.getStatus() != 0) dbUser.setStatus(user.getStatus());
            // Cards pass through Card.insertOrUpdate inside this transaction and replace the
            // stored list; a null list leaves the stored one alone.
            if (user.getCards() != null) dbUser.setCards(Card.insertOrUpdate(transactionRealm, user.getCards()));

            // These booleans and cityId have no unset value, so they are always overwritten, even
            // with false or 0.
            dbUser.setSentNotification(user.isSentNotification());
            dbUser.setChatNotification(user.isChatNotification());
            dbUser.setEmailNotification(user.isEmailNotification());

            dbUser.setCityId(user.getCityId());
        }, () -> {
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a Looper thread. The listener gets the reread user 300 ms after a successful
            // commit, and failed() when the transaction fails.
            new Handler().postDelayed(() -> {
                if (listener != null)
                    listener.saved(realm.where(User.class).equalTo(ID, user.getId()).findFirst());
            }, 300);
        }, error -> {
            if (listener != null) listener.failed();
        });

    }

    /**
     * Blocking version of the same merge, which returns after the commit; it also merges lastName.
     */
    public static void saveMyProfile(User user) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(transactionRealm -> {
            User dbUser = transactionRealm.where(User.class).equalTo(ID, user.getId()).findFirst();
            if (dbUser == null) {
                User newUser = new User();
                newUser.setId(user.getId());
                dbUser = transactionRealm.copyToRealmOrUpdate(user);
            }

            if (!TextUtils.isEmpty(user.getName())) dbUser.setName(user.getName());
            if (!TextUtils.isEmpty(user.getLastName())) dbUser.setLastName(user.getLastName());
            if (!TextUtils.isEmpty(user.getPhone())) dbUser.setPhone(user.getPhone());
            if (!TextUtils.isEmpty(user.getEmail())) dbUser.setEmail(user.getEmail());
            if (!TextUtils.isEmpty(user.getAuthKey())) dbUser.setAuthKey(user.getAuthKey());

            if (user.getBirthDate() != 0) dbUser.setBirthDate(user.getBirthDate());
            if (user.getBirthDate() != 0) dbUser.setBirthDate(user.getBirthDate());

            if (!TextUtils.isEmpty(user.getAvaPath())) dbUser.setAvaPath(user.getAvaPath());

            if (user.getHookasCount() != 0) dbUser.setHookasCount(user.getHookasCount());
            if (user.getStatus() != 0) dbUser.setStatus(user.getStatus());
            if (user.getCards() != null) dbUser.setCards(Card.insertOrUpdate(realm, user.getCards()));

            dbUser.setSentNotification(user.isSentNotification());
            dbUser.setChatNotification(user.isChatNotification());
            dbUser.setEmailNotification(user.isEmailNotification());

            dbUser.setCityId(user.getCityId());
        });

    }

    /**
     * Returns the managed row, or null when no profile is stored for the id in Prefs.
     */
    public static User getMyProfile(Context context) {
        return Realm.getDefaultInstance().where(User.class).equalTo(ID, Prefs.getMyId(context)).findFirst();
    }

    /**
     * Callback for saveMyProfileAsync. saved receives the user read again after the commit, which
     * can be null if no row with that id exists by then.
     */
    public interface OnUserSaveListener {
        void saved(User user);

        void failed();
    }

    /**
     * Falls back to city 1 when no profile is stored.
     */
    public static int getSelectedCity(Context context) {
        User user = Realm.getDefaultInstance().where(User.class).equalTo(ID, Prefs.getMyId(context)).findFirst();
        if (user != null)
            return user.getCityId();
        return 1;
    }

    /**
     * Falls back to an empty string when no profile is stored; otherwise it returns whatever
     * avaPath holds.
     */
    public static String getMyAva(Context context) {
        User user = Realm.getDefaultInstance().where(User.class).equalTo(ID, Prefs.getMyId(context)).findFirst();
        if (user != null)
            return user.getAvaPath();
        return "";
    }

    /**
     * Blocking; deletes every User row with the id in Prefs and does nothing when there is none.
     */
    public static void removeMyProfile(Context context) {
        Realm.getDefaultInstance().executeTransaction(transactionRealm -> {
            transactionRealm.where(User.class).equalTo(ID, Prefs.getMyId(context)).findAll().deleteAllFromRealm();
        });
    }
}
