/*
 * Stores an image address together with an integer width and height as a Realm object, which can
 * also travel as a Parcel. It has no primary key, so Realm does not match copies of it by any
 * field. The Parcel constructor reads url, width and height in the order writeToParcel writes
 * them.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ImageData extends RealmObject implements Parcelable {
    private String url;
    private int width;
    private int height;

    public ImageData() {
    }

    protected ImageData(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
