/*
 * Declares getter and setter pairs for a work-time record's uuid, String start and end times, and
 * long place id.
 */
package io.realm;

public interface WorkTimeRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$startTime();
    public void realmSet$startTime(String value);
    public String realmGet$endTime();
    public void realmSet$endTime(String value);
    public long realmGet$placeId();
    public void realmSet$placeId(long value);
}
