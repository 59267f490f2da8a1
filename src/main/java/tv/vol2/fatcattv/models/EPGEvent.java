/*
 * A guide programme with title, start and end that can be carried in a Parcel. Its three strings
 * are written and read in the same order: title, start, end.
 */
package tv.vol2.fatcattv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of a channel's guide.
 */
public class EPGEvent implements Parcelable {
    private String title;
    private String start;
    private String end;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must keep the same order as createFromParcel below. Otherwise the fields come back
        // swapped.
        parcel.writeString(title);
        parcel.writeString(start);
        parcel.writeString(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EPGEvent> CREATOR = new Creator<EPGEvent>() {
        @Override
        public EPGEvent createFromParcel(Parcel parcel) {
            EPGEvent event = new EPGEvent();
            event.title = parcel.readString();
            event.start = parcel.readString();
            event.end = parcel.readString();
            return event;
        }

        @Override
        public EPGEvent[] newArray(int size) {
            return new EPGEvent[size];
        }
    };
}
