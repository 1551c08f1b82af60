/*
 * Carries a named item with a double price and a long date between Android components as a Parcel.
 * The class exposes getters only.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Good implements Parcelable {
    private String name;
    private double price;
    private long date;

    public Good() {
    }

    /**
     * The reads must keep the write order: name, then price, then date, with matching types.
     */
    protected Good(Parcel in) {
        name = in.readString();
        price = in.readDouble();
        date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Good> CREATOR = new Creator<Good>() {
        @Override
        public Good createFromParcel(Parcel in) {
            return new Good(in);
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public long getDate() {
        return date;
    }
}
