// Small replacement for autobahn's WebSocket client (de.tavendo.autobahn, AutobahnAndroid), for the
// JVM build: it hands on to OkHttp's WebSocket client (see WebSocketConnection).
package de.tavendo.autobahn;

/**
 * Connection events, called on the main looper. Override the ones needed.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    /**
     * code is the close code the server sent, or 1006 when the connection failed or was lost.
     */
    public void onClose(int code, String reason) {
    }
}
