/*
 * Plain holder of an id, a type and a price; only type and price have getters, and the no-arg
 * constructor leaves all three at zero.
 */
package hubble.bubble.models;

public class AdditionalService {
    private int id;
    private int type;
    private double price;

    public AdditionalService() {
    }

    public int getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }
}
