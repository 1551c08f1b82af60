/*
 * Realm-stored record of one chat connection, keyed by its connectionData string, holding whether
 * it is connected and the times of its last connect and disconnect.
 */
package hubble.bubble.chat.chat_models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConnectionModel extends RealmObject {
    private boolean isConnected;
    /**
     * As the Realm primary key, connectionData is unique, so two records with the same string are
     * the same row.
     */
    @PrimaryKey
    private String connectionData;
    /**
     * The two timestamps are kept apart, so the latest connect and the latest disconnect can both
     * be known at once.
     */
    private long lastConnectTime;
    private long lastDisconnectTime;

    public ConnectionModel() {
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getConnectionData() {
        return connectionData;
    }

    public void setConnectionData(String connectionData) {
        this.connectionData = connectionData;
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public long getLastDisconnectTime() {
        return lastDisconnectTime;
    }

    public void setLastDisconnectTime(long lastDisconnectTime) {
        this.lastDisconnectTime = lastDisconnectTime;
    }
}
