/*
 * Parcelable category that may hold child categories. The children are written with writeTypedList
 * and read back with createTypedArrayList(CREATOR), so a whole subtree goes through a Parcel
 * recursively. The constructor must read fields in exactly the order writeToParcel writes them.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Category implements Parcelable {
    private int id;
    private int placeId;
    private int type;
    private String name;
    private String imageUrl;
    private ArrayList<Category> childs;

    public Category() {
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side mixes up the fields.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        placeId = in.readInt();
        type = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        // A null child list is written as a null marker and comes back null, not as an empty list.
        childs = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(placeId);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeTypedList(childs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getPlaceId() {
        return placeId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Category> getChilds() {
        return childs;
    }
}
