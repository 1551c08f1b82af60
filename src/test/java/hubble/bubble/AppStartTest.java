/*
 * Checks, under Robolectric and against the in-process server that ServerTest starts, what the app
 * does on start. The city list comes from the server and must land both in Prefs and in the
 * default Realm. A signed-in start must write neither the user's auth key nor phone number into
 * OkHttp's java.util.logging output.
 */
package hubble.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import hubble.bubble.models.City;
import hubble.bubble.models.User;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void startSyncsCitiesIntoPrefsAndRealm() {
        Context context = RuntimeEnvironment.getApplication();
        // Cities arrive asynchronously, so the main looper is run until Prefs holds a list; null
        // means nothing is stored yet.
        waitFor(() -> Prefs.getCities(context) != null);

        // The expected count and first city are read from the same JSON file the server serves, so
        // the test follows that file rather than fixed numbers.
        JsonObject city = data().getAsJsonArray("cities").get(0).getAsJsonObject();
        assertEquals(data().getAsJsonArray("cities").size(), Prefs.getCities(context).size());
        City stored = Realm.getDefaultInstance().where(City.class)
                .equalTo("id", city.get("id").getAsInt()).findFirst();
        assertEquals(city.get("name").getAsString(), stored.getName());
    }

    @Test
    public void signedInStartWritesNoAuthKeyOrPhoneToTheLog() {
        List<String> logged = new ArrayList<>();
        // Collects the message of every record logged through the hooked logger; flush and close
        // have nothing to release.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Hooks the java.util.logging logger named after OkHttpClient's class, so every record
        // written there during start is collected.
        Logger http = Logger.getLogger(OkHttpClient.class.getName());
        http.addHandler(handler);
        User me = signedInUser("0509990001");
        startMain();
        // The handler is detached before the checks so later code doesn't feed this list.
        http.removeHandler(handler);

        for (String line : logged) {
            // The offending line is the assertion message, so a failure shows what leaked.
            assertFalse(line, line.contains(me.getAuthKey()) || line.contains(me.getPhone()));
        }
    }
}
