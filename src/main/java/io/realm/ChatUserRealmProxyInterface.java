/*
 * Declares getter and setter pairs for a chat user's numeric id, image URL, name and hookah count.
 */
package io.realm;

public interface ChatUserRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$hookahCount();
    public void realmSet$hookahCount(int value);
}
