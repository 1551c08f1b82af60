/*
 * Declares getter and setter pairs for the card's number, balance, bonus, type and linked Place.
 */
package io.realm;

import hubble.bubble.models.Place;

public interface CardRealmProxyInterface {
    public String realmGet$cardNumber();
    public void realmSet$cardNumber(String value);
    /**
     * Balance and bonus are primitive doubles, so they cannot be null.
     */
    public double realmGet$balance();
    public void realmSet$balance(double value);
    public double realmGet$bonus();
    public void realmSet$bonus(double value);
    public Place realmGet$place();
    public void realmSet$place(Place value);
    public int realmGet$type();
    public void realmSet$type(int value);
}
