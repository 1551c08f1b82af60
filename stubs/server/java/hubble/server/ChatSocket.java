// Replacement server for the app's REST API and socket, for running and testing here:
// the websocket at /socket?user_id=<id>&hash=<sha1 of {"user_id":"<id>"}> that carries the city
// chat and the table booking statuses. Frames are handled by Store.onFrame.
package hubble.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class ChatSocket extends WebSocketAdapter {

    final long userId;
    private final Store store;
    private final String base;

    ChatSocket(Store store, long userId, String base) {
        this.store = store;
        this.userId = userId;
        this.base = base;
    }

    @Override
    public void onWebSocketConnect(Session session) {
        super.onWebSocketConnect(session);
        store.connected(this);
    }

    @Override
    public void onWebSocketText(String message) {
        store.onFrame(this, message);
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        store.disconnected(this);
        super.onWebSocketClose(statusCode, reason);
    }

    synchronized void send(JsonObject frame) {
        if (!isConnected()) return;
        try {
            getRemote().sendString(Store.GSON.toJson(Server.absolute(frame, base)));
        } catch (IOException e) {
            System.out.println("Socket of user " + userId + ": " + e);
        }
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts a socket when hash matches user_id and the user is known; 403 otherwise. */
    static class Servlet extends WebSocketServlet {
        private final Store store;

        Servlet(Store store) {
            this.store = store;
        }

        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.getPolicy().setMaxTextMessageSize(1024 * 1024);
            factory.getPolicy().setIdleTimeout(60 * 60 * 1000);
            factory.setCreator((req, resp) -> {
                String userId = req.getHttpServletRequest().getParameter("user_id");
                String hash = req.getHttpServletRequest().getParameter("hash");
                if (userId == null || !Store.isInteger(userId) || hash == null
                        || !hash.equals(sha1Hex("{\"user_id\":\"" + userId + "\"}"))
                        || !store.knownUser(Long.parseLong(userId))) {
                    try {
                        resp.sendForbidden("Unknown user or wrong hash");
                    } catch (IOException ignored) {
                    }
                    return null;
                }
                String host = req.getHeader("Host");
                String base = host == null ? "http://127.0.0.1/" : "http://" + host + "/";
                return new ChatSocket(store, Long.parseLong(userId), base);
            });
        }
    }
}
