/*
 * Declares getter and setter pairs for connection data, a connected flag and the last connect and
 * disconnect times.
 */
package io.realm;

public interface ConnectionModelRealmProxyInterface {
    public String realmGet$connectionData();
    public void realmSet$connectionData(String value);
    public boolean realmGet$isConnected();
    public void realmSet$isConnected(boolean value);
    public long realmGet$lastConnectTime();
    public void realmSet$lastConnectTime(long value);
    public long realmGet$lastDisconnectTime();
    public void realmSet$lastDisconnectTime(long value);
}
