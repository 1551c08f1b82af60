/*
 * Wraps a single image address as a Realm object so that Place can hold a RealmList of them. It is
 * also Parcelable, so Place can write that list with writeTypedList and read it back through this
 * CREATOR.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ImageGallery extends RealmObject implements Parcelable {
    private String imageUrl;

    public ImageGallery() {
    }

    protected ImageGallery(Parcel in) {
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageGallery> CREATOR = new Creator<ImageGallery>() {
        @Override
        public ImageGallery createFromParcel(Parcel in) {
            return new ImageGallery(in);
        }

        @Override
        public ImageGallery[] newArray(int size) {
            return new ImageGallery[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }
}
