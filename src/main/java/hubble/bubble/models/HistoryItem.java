/*
 * A plain mutable record with a name, a description, an integer price, a long date and a paid
 * flag, all filled through setters. Unlike most models here it is not Parcelable.
 */
package hubble.bubble.models;

public class HistoryItem {
    /**
     * The id has a setter but no getter in this class.
     */
    private int id;
    private String description;
    private String name;
    private int price;
    private long date;
    private boolean paid;

    public HistoryItem() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
