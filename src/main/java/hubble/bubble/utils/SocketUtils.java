package hubble.bubble.utils;

public class SocketUtils {

    /**
     * The API base URL (system property "hubble.api.url", as in ApiHelper) with http turned into
     * ws (https into wss), e.g. "ws://api-host.example/socket?user_id=5&hash=<sha1>".
     */
    public static String getSocketUrlForBooking(String userId, String hash) {
        String base = System.getProperty("hubble.api.url", "http://api-host.example/");
        if (base.startsWith("https://"))
            base = "wss://" + base.substring("https://".length());
        else if (base.startsWith("http://"))
            base = "ws://" + base.substring("http://".length());
        if (!base.endsWith("/"))
            base = base + "/";
        return base + "socket?user_id=" + userId + "&hash=" + hash;
    }
}
