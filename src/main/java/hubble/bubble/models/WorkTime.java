/*
 * Holds one opening interval as start and end strings, together with a uuid string and a long
 * place id. It is a Realm object without a primary key, and Place keeps a RealmList of them. Place
 * writes that list with writeTypedList, so the Parcel constructor here reads uuid, start, end and
 * placeId in the write order. Only the two times have getters.
 */
package hubble.bubble.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class WorkTime extends RealmObject implements Parcelable {
    private String uuid;
    private String startTime;
    private String endTime;
    private long placeId;

    public WorkTime() {
    }

    protected WorkTime(Parcel in) {
        uuid = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        placeId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeLong(placeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkTime> CREATOR = new Creator<WorkTime>() {
        @Override
        public WorkTime createFromParcel(Parcel in) {
            return new WorkTime(in);
        }

        @Override
        public WorkTime[] newArray(int size) {
            return new WorkTime[size];
        }
    };

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
