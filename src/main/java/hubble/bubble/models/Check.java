/*
 * Parcelable purchase receipt: an id, total, bonus, creation time and the list of goods. The goods
 * are parcelled with Good's CREATOR, and the read order in the constructor mirrors writeToParcel.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Check implements Parcelable {
    private String purchaseId;
    private double totalPrice;
    private double bonus;
    private long createdDate;
    private ArrayList<Good> goods;

    public Check() {
    }

    /**
     * Must read fields in the order writeToParcel writes them: string, two doubles, long, then the
     * list.
     */
    protected Check(Parcel in) {
        purchaseId = in.readString();
        totalPrice = in.readDouble();
        bonus = in.readDouble();
        createdDate = in.readLong();
        // Good.CREATOR has to read back exactly what Good writes, or the goods list comes out
        // garbled.
        goods = in.createTypedArrayList(Good.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(purchaseId);
        dest.writeDouble(totalPrice);
        dest.writeDouble(bonus);
        dest.writeLong(createdDate);
        // A null goods list is written as a null marker and is read back as null.
        dest.writeTypedList(goods);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Check> CREATOR = new Creator<Check>() {
        @Override
        public Check createFromParcel(Parcel in) {
            return new Check(in);
        }

        @Override
        public Check[] newArray(int size) {
            return new Check[size];
        }
    };

    public String getPurchaseId() {
        return purchaseId;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getBonus() {
        return bonus;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public ArrayList<Good> getGoods() {
        return goods;
    }
}
