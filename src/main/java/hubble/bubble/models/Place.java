/*
 * Describes one venue as a Realm object keyed by id: name and texts, contacts, coordinates, a type
 * code, like and promo counts, a city id, work times and an image gallery. It can also travel as a
 * Parcel. The two RealmList fields are flattened with writeTypedList and rebuilt into fresh
 * unmanaged RealmLists through the WorkTime and ImageGallery creators. All twenty-two values are
 * written and read in one fixed order, so a new field must take the same position in writeToParcel
 * and in the Parcel constructor.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Place extends RealmObject implements Parcelable {
    /**
     * copyToRealmOrUpdate in insertOrUpdate needs this primary key to find and overwrite an
     * existing record with the same id.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private String description;
    private RealmList<WorkTime> workTimes;
    private int type;
    private float latitude;
    private float longitude;
    private boolean isChecked;
    private String shortDescription;
    private String address;
    private String ingredients;
    private String phone;
    private String link;
    private String email;
    private String instagramUrl;
    private int status;
    private boolean isLiked;
    private int likeCount;
    private int promoCount;
    private String cityId;
    private RealmList<ImageGallery> gallery;

    public Place() {
    }

    protected Place(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        // readTypedList fills an existing list, so an empty RealmList is created first. The list
        // stays a plain in-memory list until the place is copied into Realm.
        workTimes = new RealmList<>();
        in.readTypedList(workTimes, WorkTime.CREATOR);
        type = in.readInt();
        latitude = in.readFloat();
        longitude = in.readFloat();
        isChecked = in.readByte() != 0;
        shortDescription = in.readString();
        address = in.readString();
        ingredients = in.readString();
        phone = in.readString();
        link = in.readString();
        email = in.readString();
        instagramUrl = in.readString();
        status = in.readInt();
        isLiked = in.readByte() != 0;
        likeCount = in.readInt();
        promoCount = in.readInt();
        cityId = in.readString();
        // The gallery is rebuilt the same way as the work times, and it is read last because it
        // was written last.
        gallery = new RealmList<>();
        in.readTypedList(gallery, ImageGallery.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        // writeTypedList writes the element count and then each WorkTime's own writeToParcel
        // output. The constructor reads it back at this same position.
        dest.writeTypedList(workTimes);
        dest.writeInt(type);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        // The boolean flags are sent as single bytes, 1 or 0, here and for isLiked below.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(shortDescription);
        dest.writeString(address);
        dest.writeString(ingredients);
        dest.writeString(phone);
        dest.writeString(link);
        dest.writeString(email);
        dest.writeString(instagramUrl);
        dest.writeInt(status);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeInt(promoCount);
        dest.writeString(cityId);
        dest.writeTypedList(gallery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Upserts this place by id inside the caller's transaction and returns the stored copy.
     */
    public Place insertOrUpdate(Realm realm) {
        // Realm returns its managed copy. This instance stays unmanaged, so later changes made to
        // it are not stored unless it is copied again.
        return realm.copyToRealmOrUpdate(this);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public String getLink() {
        return link;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public RealmList<ImageGallery> getGallery() {
        return gallery;
    }

    public RealmList<WorkTime> getWorkTimes() {
        return workTimes;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean getLiked() {
        return isLiked;
    }

    public int getType() {
        return type;
    }
}
