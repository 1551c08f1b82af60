/*
 * Checks core rules of the utility and database layers without any screen. It covers phone numbers
 * formatted for display and turned back into digits, and the SHA-1 text form. It also checks two
 * Realm reads: a profile saved by id, and the newest message of a city.
 */
package hubble.bubble.utils;

import static org.junit.Assert.assertEquals;

import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.db.ChatWrapper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void phoneIsShownFormattedAndSentAsDigits() {
        assertEquals("+38 050 123-45-67", Utils.convertPhoneForUser("380501234567"));
        assertEquals("380501234567", Utils.getConvertedPhone("+38 050 123-45-67"));
        // A local number starting with 0 gets the 38 prefix: 0501234567 becomes 380501234567.
        assertEquals("380501234567", Utils.getConvertedPhone("0501234567"));
        assertEquals("380501234567", Utils.getConvertedPhone(Utils.convertPhoneForUser("380501234567")));
    }

    @Test
    public void sha1IsLowercaseHex() {
        // The expected text is the well-known SHA-1 digest of "abc" in lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SecureUtils.encryptSH1("abc"));
    }

    @Test
    public void profileIsUpdatedByIdAndLastMessageIsTheNewest() {
        // A named Realm file keeps these rows apart from other tests' default Realm.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("core_rules").build());
        Prefs.setMyId(RuntimeEnvironment.getApplication(), 7L);
        User user = new User();
        user.setId(7);
        user.setName("Anna");
        ProfileWrapper.saveMyProfile(user);
        User renamed = new User();
        renamed.setId(7);
        renamed.setName("Olena");
        // Saving a second user with the same id 7 replaces the first, so one row remains and it
        // has the new name.
        ProfileWrapper.saveMyProfile(renamed);

        assertEquals("Olena", ProfileWrapper.getMyProfile(RuntimeEnvironment.getApplication()).getName());
        assertEquals(1, Realm.getDefaultInstance().where(User.class).findAll().size());

        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(Arrays.asList(
                message(1, 3, 100), message(2, 3, 300), message(3, 3, 200), message(4, 5, 400))));
        // City 3 holds ids 1, 2 and 3, created at 100, 300 and 200. The newest by date is id 2,
        // not the highest id 3. City 9 has no messages and gives 0.
        assertEquals(2, ChatWrapper.getLastMessageIdInCity(3));
        assertEquals(0, ChatWrapper.getLastMessageIdInCity(9));
    }

    private static Message message(long id, int cityId, long created) {
        Message message = new Message();
        message.setId(id);
        message.setCityId(cityId);
        message.setCreatedDate(created);
        return message;
    }
}
