/*
 * Carries one menu dish, with its weight, price, ingredients, image address and description,
 * between Android components as a Parcel. Four ints and four strings are written in a fixed,
 * interleaved order, and the Parcel constructor must read them back in that same order. Setters
 * cover only id, title, weight, price and image address; in this class the other fields are set
 * only by the Parcel constructor.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Dish implements Parcelable {
    private int id;
    private int type;
    private String title;
    private int weight;
    private String ingredients;
    private int price;
    private String imageUrl;
    private String description;

    public Dish() {
    }

    /**
     * Each read mirrors one write in writeToParcel. Reading an int where a string was written
     * would shift every later field.
     */
    protected Dish(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        weight = in.readInt();
        ingredients = in.readString();
        price = in.readInt();
        imageUrl = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(weight);
        dest.writeString(ingredients);
        dest.writeInt(price);
        dest.writeString(imageUrl);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild dishes from a Parcel, either one at a time or as an
     * empty array of the requested size.
     */
    public static final Creator<Dish> CREATOR = new Creator<Dish>() {
        @Override
        public Dish createFromParcel(Parcel in) {
            return new Dish(in);
        }

        @Override
        public Dish[] newArray(int size) {
            return new Dish[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getIngredients() {
        return ingredients;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
