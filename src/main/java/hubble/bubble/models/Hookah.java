/*
 * Carries a hookah offer, with its name, double price and list of Taste entries, between Android
 * components as a Parcel. The tastes travel as a typed list, so Taste.CREATOR rebuilds each
 * element when the Parcel is read.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Hookah implements Parcelable {
    private int id;
    private String name;
    private double price;
    private ArrayList<Taste> tastes;

    public Hookah() {
    }

    protected Hookah(Parcel in) {
        id = in.readInt();
        name = in.readString();
        price = in.readDouble();
        // createTypedArrayList returns null when a null list was written, so getTastes can return
        // null after a round trip.
        tastes = in.createTypedArrayList(Taste.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeTypedList(tastes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Hookah> CREATOR = new Creator<Hookah>() {
        @Override
        public Hookah createFromParcel(Parcel in) {
            return new Hookah(in);
        }

        @Override
        public Hookah[] newArray(int size) {
            return new Hookah[size];
        }
    };

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<Taste> getTastes() {
        return tastes;
    }
}
