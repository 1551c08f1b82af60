package hubble.bubble;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubble.server.Server;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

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
}
