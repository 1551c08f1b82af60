/*
 * Carries one promotion between Android components as a Parcel: its ids, its Place, texts, price,
 * ImageData, a type code, and start, end and update times. The nested Place and ImageData are
 * written with writeParcelable, which records their class name so that readParcelable can find
 * their CREATOR. Either may be null and then comes back as null.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Promotion implements Parcelable {
    private int id;
    private int cityId;
    private Place place;
    private String title;
    private String description;
    private String shortDescription;
    private double price;
    private ImageData imageData;
    private int type;
    private long dateStart;
    private long dateEnd;
    private long updatedDate;

    public Promotion() {
    }

    protected Promotion(Parcel in) {
        id = in.readInt();
        cityId = in.readInt();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // before the place's own fields.
        place = in.readParcelable(Place.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        price = in.readDouble();
        imageData = in.readParcelable(ImageData.class.getClassLoader());
        type = in.readInt();
        // Three longs follow the type, in the order start, end, updated. Swapping two of them
        // would swap the dates without any error, since they share a type.
        dateStart = in.readLong();
        dateEnd = in.readLong();
        updatedDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(cityId);
        // The flags are passed through so the nested place is written with the same context as
        // this object.
        dest.writeParcelable(place, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeDouble(price);
        dest.writeParcelable(imageData, flags);
        dest.writeInt(type);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeLong(updatedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getCityId() {
        return cityId;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public double getPrice() {
        return price;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public int getType() {
        return type;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }
}
