/*
 * Declares one getter and setter pair, for a gallery image URL.
 */
package io.realm;

public interface ImageGalleryRealmProxyInterface {
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
}
