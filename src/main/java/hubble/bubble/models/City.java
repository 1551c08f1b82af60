/*
 * Holds one city as a Realm record and lets it be passed between Android components as a Parcel or
 * shown in a checkable list through Listable. The Parcel constructor must read fields in the order
 * writeToParcel writes them, so the two change together.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import hubble.bubble.utils.common_interfaces.Listable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class City extends RealmObject implements Listable, Parcelable {
    /**
     * Realm keys stored cities by this id, so two stored cities never share one.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private boolean isChecked;
    private float latitude;
    private float longitude;

    public City() {
    }

    protected City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // A Parcel has no boolean type, so the flag travels as a byte of 1 or 0, and any non-zero
        // byte reads back as true.
        isChecked = in.readByte() != 0;
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The list label is the city's name, the same value getName returns.
     */
    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
