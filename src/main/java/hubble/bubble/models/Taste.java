/*
 * Carries one taste, an id and a name, as a Parcel. Hookah reads lists of tastes through this
 * CREATOR, so the read order of id then name must match writeToParcel.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Taste implements Parcelable {
    private int id;
    private String name;

    public Taste() {
    }

    protected Taste(Parcel in) {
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

    public static final Creator<Taste> CREATOR = new Creator<Taste>() {
        @Override
        public Taste createFromParcel(Parcel in) {
            return new Taste(in);
        }

        @Override
        public Taste[] newArray(int size) {
            return new Taste[size];
        }
    };

    public String getName() {
        return name;
    }
}
