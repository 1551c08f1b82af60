/*
 * Declares getter and setter pairs for an image's URL and its integer width and height.
 */
package io.realm;

public interface ImageDataRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
}
