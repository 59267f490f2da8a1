/*
 * A live channel that Gson fills from get_live_streams. It is Parcelable so it can be put into an
 * intent, as LiveFragment does when it opens the player.
 */
package tv.vol2.fatcattv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One live channel of get_live_streams.
 */
public class EPGChannel implements Parcelable {
    private int stream_id;
    private String name;
    private String stream_icon;
    private String category_id;

    public int getStream_id() {
        return stream_id;
    }

    public String getName() {
        return name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the int followed by the three strings. createFromParcel reads them back in
        // exactly this order, so a new field has to be added at the same place in both methods.
        parcel.writeInt(stream_id);
        parcel.writeString(name);
        parcel.writeString(stream_icon);
        parcel.writeString(category_id);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<EPGChannel> CREATOR = new Creator<EPGChannel>() {
        @Override
        public EPGChannel createFromParcel(Parcel parcel) {
            // The parcel is read straight into the fields of a new instance, because the class has
            // no constructor that takes these values.
            EPGChannel channel = new EPGChannel();
            channel.stream_id = parcel.readInt();
            channel.name = parcel.readString();
            channel.stream_icon = parcel.readString();
            channel.category_id = parcel.readString();
            return channel;
        }

        @Override
        public EPGChannel[] newArray(int size) {
            return new EPGChannel[size];
        }
    };
}
