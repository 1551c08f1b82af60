/*
 * Carries a table booking request between Android components as a Parcel: place id, contact name
 * and phone, a long date, a comment, a guest count and a boolean flag. orderId has a getter but no
 * setter, so in this class only the Parcel constructor sets it. A new instance keeps it at 0.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderTable implements Parcelable {
    private int orderId;
    private int placeId;
    private String name;
    private String phone;
    private long date;
    private String comment;
    private int guests;
    private boolean needPlayStation;

    public OrderTable() {
    }

    /**
     * These eight reads mirror the eight writes in writeToParcel. The date is a long, so reading
     * it as an int would misalign the comment, guests and flag that follow.
     */
    protected OrderTable(Parcel in) {
        orderId = in.readInt();
        placeId = in.readInt();
        name = in.readString();
        phone = in.readString();
        date = in.readLong();
        comment = in.readString();
        guests = in.readInt();
        needPlayStation = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(placeId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeLong(date);
        dest.writeString(comment);
        dest.writeInt(guests);
        // The boolean goes out as one byte, 1 or 0, and the constructor reads any non-zero byte
        // back as true.
        dest.writeByte((byte) (needPlayStation ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderTable> CREATOR = new Creator<OrderTable>() {
        @Override
        public OrderTable createFromParcel(Parcel in) {
            return new OrderTable(in);
        }

        @Override
        public OrderTable[] newArray(int size) {
            return new OrderTable[size];
        }
    };

    public int getOrderId() {
        return orderId;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getGuests() {
        return guests;
    }

    public void setGuests(int guests) {
        this.guests = guests;
    }

    public boolean isNeedPlayStation() {
        return needPlayStation;
    }

    public void setNeedPlayStation(boolean needPlayStation) {
        this.needPlayStation = needPlayStation;
    }
}
