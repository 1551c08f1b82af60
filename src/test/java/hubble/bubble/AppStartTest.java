package hubble.bubble;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import hubble.bubble.models.City;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void startSyncsCitiesIntoPrefsAndRealm() {
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> Prefs.getCities(context) != null);

        JsonObject city = data().getAsJsonArray("cities").get(0).getAsJsonObject();
        assertEquals(data().getAsJsonArray("cities").size(), Prefs.getCities(context).size());
        City stored = Realm.getDefaultInstance().where(City.class)
                .equalTo("id", city.get("id").getAsInt()).findFirst();
        assertEquals(city.get("name").getAsString(), stored.getName());
    }
}
