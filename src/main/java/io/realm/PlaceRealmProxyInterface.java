/*
 * Declares getter and setter pairs for a place's stored fields: identity, text and contact
 * details, coordinates, status and like and promo counters, a city id, and two lists of linked
 * records. Every field has exactly one realmGet$ accessor returning it and one realmSet$ accessor
 * taking the same type.
 */
package io.realm;

import hubble.bubble.models.ImageGallery;
import hubble.bubble.models.WorkTime;

public interface PlaceRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * Work times are held as a RealmList of WorkTime objects rather than plain values, so the
     * getter returns a list of linked records.
     */
    public RealmList<WorkTime> realmGet$workTimes();
    public void realmSet$workTimes(RealmList<WorkTime> value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public float realmGet$latitude();
    public void realmSet$latitude(float value);
    public float realmGet$longitude();
    public void realmSet$longitude(float value);
    public boolean realmGet$isChecked();
    public void realmSet$isChecked(boolean value);
    public String realmGet$shortDescription();
    public void realmSet$shortDescription(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$ingredients();
    public void realmSet$ingredients(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$instagramUrl();
    public void realmSet$instagramUrl(String value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public boolean realmGet$isLiked();
    public void realmSet$isLiked(boolean value);
    public int realmGet$likeCount();
    public void realmSet$likeCount(int value);
    public int realmGet$promoCount();
    public void realmSet$promoCount(int value);
    /**
     * The city id is a String here, while the City interface declares its id as an int.
     */
    public String realmGet$cityId();
    public void realmSet$cityId(String value);
    /**
     * The gallery is a second RealmList, holding ImageGallery entries linked to this place.
     */
    public RealmList<ImageGallery> realmGet$gallery();
    public void realmSet$gallery(RealmList<ImageGallery> value);
}
