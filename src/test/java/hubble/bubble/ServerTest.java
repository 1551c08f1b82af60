package hubble.bubble;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubble.bubble.api.ApiHelper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.utils.Prefs;
import hubble.server.Server;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement server in-process and points the app at it, before the app starts.
 */
public abstract class ServerTest {

    protected static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty("hubble.api.url", server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** The server's data file, as the tests' expectations come from it. */
    public static JsonObject data() {
        return JsonParser.parseReader(new InputStreamReader(
                ServerTest.class.getResourceAsStream("/hubble-server-data.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Runs the paused main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a user on the server and confirms the SMS code, then stores the result as the
     * SMS page does: id and auth key in Prefs, the profile in the user's Realm.
     */
    public static User signedInUser(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setName("Anna");
        user.setLastName("Koval");
        user.setPhone(phone);
        user.setEmail("anna" + phone + "@example.com");
        user.setCityId(1);
        user.setBirthDate(631152000);
        ApiHelper api = new ApiHelper(context);
        User registered = api.registerUser(user, null).toBlocking().first();
        Prefs.setAuthKey(context, registered.getAuthKey());
        User confirmed = api.confirmSms(server.lastSmsCode(registered.getPhone())).toBlocking().first();
        Prefs.setMyId(context, confirmed.getId());
        Prefs.setAuthKey(context, confirmed.getAuthKey());
        ((Controller) context).setupRealm(confirmed.getId());
        ProfileWrapper.saveMyProfile(confirmed);
        return confirmed;
    }

    /** Starts the launcher activity as the host does, and lets its first requests finish. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Taps a drawer item, as a user does, and waits for its screen. */
    public static void openDrawerItem(MainActivity activity, Navigation item) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.activity_main_rv_navigation);
        // Row 0 is the header; items follow in Navigation order.
        int position = item.ordinal() + 1;
        drawer.scrollToPosition(position);
        waitFor(() -> drawer.findViewHolderForAdapterPosition(position) != null);
        View row = drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_navigation_sc);
        row.performClick();
        long end = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
