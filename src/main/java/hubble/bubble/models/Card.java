package hubble.bubble.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Card extends RealmObject {
    @PrimaryKey
    private String cardNumber;
    private double balance;
    private double bonus;
    private Place place;
    private int type;

    public Card() {
    }

    /**
     * Upserts each card by number (its linked place goes along by id) inside the caller's
     * transaction and returns the stored cards in the same order.
     */
    public static RealmList<Card> insertOrUpdate(Realm realm, RealmList<Card> cards) {
        RealmList<Card> result = new RealmList<>();
        for (Card card : cards) {
            result.add(realm.copyToRealmOrUpdate(card));
        }
        return result;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public double getBalance() {
        return balance;
    }

    public double getBonus() {
        return bonus;
    }

    public Place getPlace() {
        return place;
    }

    public int getType() {
        return type;
    }
}
