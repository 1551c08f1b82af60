// Small replacement for autobahn's WebSocket client (de.tavendo.autobahn, AutobahnAndroid), for the
// JVM build: it hands on to OkHttp's WebSocket client (see WebSocketConnection).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
