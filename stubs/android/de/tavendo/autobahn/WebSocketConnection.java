// Small replacement for autobahn's WebSocket client (de.tavendo.autobahn, AutobahnAndroid), for the
// JVM build: it hands on to OkHttp 3's WebSocket client and calls the handler on the main looper.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One connection to a ws:// or wss:// URL. reconnect opens it again with the URL and handler of
 * the last connect.
 */
public class WebSocketConnection {

    private static final int CLOSE_ABNORMAL = 1006;
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private WebSocketConnectionHandler handler;
    private WebSocket webSocket;
    private volatile boolean connected;

    public void connect(String url, WebSocketConnectionHandler handler) throws WebSocketException {
        if (webSocket != null)
            throw new WebSocketException("already connected");
        if (url == null || !(url.startsWith("ws://") || url.startsWith("wss://")))
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        this.url = url;
        this.handler = handler;
        open();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (webSocket != null) {
            connected = false;
            webSocket.close(1000, null);
        }
    }

    /**
     * False when there is nothing to reconnect or a connection is already open or opening.
     */
    public boolean reconnect() {
        if (url == null || webSocket != null)
            return false;
        open();
        return true;
    }

    public void sendTextMessage(String payload) {
        if (webSocket != null)
            webSocket.send(payload);
    }

    private void open() {
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new Listener());
    }

    /**
     * Events of a socket that is no longer the current one (after a reconnect) are dropped.
     */
    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            mainHandler.post(() -> {
                if (socket != webSocket)
                    return;
                connected = true;
                handler.onOpen();
            });
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            mainHandler.post(() -> {
                if (socket == webSocket)
                    handler.onTextMessage(text);
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket, code, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket, CLOSE_ABNORMAL, String.valueOf(t.getMessage()));
        }

        private void closed(WebSocket socket, int code, String reason) {
            mainHandler.post(() -> {
                if (socket != webSocket)
                    return;
                connected = false;
                webSocket = null;
                handler.onClose(code, reason);
            });
        }
    }
}
