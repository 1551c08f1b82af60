/*
 * Stores a user profile as a Realm object keyed by a long id. It holds names, phone and email, a
 * city id, an int birth date, an auth key, an avatar path, a counter and status, a RealmList of
 * Card records and three notification flags. Every field has both a getter and a setter. The class
 * has no Parcel support, so it cannot be put into a Bundle as it is.
 */
package hubble.bubble.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    /**
     * Realm keys users by this id, so two stored users never share one.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String lastName;
    private String phone;
    private String email;
    private int cityId;
    /**
     * birthDate is an int, unlike the long dates in other models, so it cannot hold a millisecond
     * timestamp. This class does not fix its unit.
     */
    private int birthDate;
    private String authKey;
    private String avaPath;
    private int hookasCount;
    private int status;
    /**
     * When the user is managed by Realm, this list is live, and changes made to it inside a
     * transaction are stored with the user.
     */
    private RealmList<Card> cards;
    private boolean sentNotification;
    private boolean chatNotification;
    private boolean emailNotification;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(int birthDate) {
        this.birthDate = birthDate;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAvaPath() {
        return avaPath;
    }

    public void setAvaPath(String avaPath) {
        this.avaPath = avaPath;
    }

    public int getHookasCount() {
        return hookasCount;
    }

    public void setHookasCount(int hookasCount) {
        this.hookasCount = hookasCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RealmList<Card> getCards() {
        return cards;
    }

    public void setCards(RealmList<Card> cards) {
        this.cards = cards;
    }

    public boolean isSentNotification() {
        return sentNotification;
    }

    public void setSentNotification(boolean sentNotification) {
        this.sentNotification = sentNotification;
    }

    public boolean isChatNotification() {
        return chatNotification;
    }

    public void setChatNotification(boolean chatNotification) {
        this.chatNotification = chatNotification;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }
}
