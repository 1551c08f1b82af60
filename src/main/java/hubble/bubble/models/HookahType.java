/*
 * Carries a hookah type, made of an id and a name, between Android components as a Parcel. The
 * Parcel constructor reads the id and then the name, matching writeToParcel.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HookahType implements Parcelable {
    private int id;
    private String name;

    public HookahType() {
    }

    /**
     * The int must be read before the string, as written.
     */
    protected HookahType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HookahType> CREATOR = new Creator<HookahType>() {
        @Override
        public HookahType createFromParcel(Parcel in) {
            return new HookahType(in);
        }

        @Override
        public HookahType[] newArray(int size) {
            return new HookahType[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
