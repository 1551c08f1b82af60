/*
 * Declares getter and setter pairs for a city's id, name, description, checked flag and
 * coordinates.
 */
package io.realm;

public interface CityRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public boolean realmGet$isChecked();
    public void realmSet$isChecked(boolean value);
    /**
     * Latitude and longitude are stored as single-precision floats, not doubles.
     */
    public float realmGet$latitude();
    public void realmSet$latitude(float value);
    public float realmGet$longitude();
    public void realmSet$longitude(float value);
}
