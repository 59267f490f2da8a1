/*
 * Parcelable pairing of an EPGChannel with its EPGEvent list, so both can pass between Android
 * components together. writeToParcel writes the channel and then the list, and CREATOR reads them
 * back in the same order; changing one order without the other would misread the parcel.
 */
package tv.vol2.fatcattv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelWithEpgModel implements Parcelable {
    public EPGChannel liveTVModel;
    public List<EPGEvent> epg_list;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.liveTVModel, flags);
        // If the list is null, Parcel writes a null marker, and createTypedArrayList returns null
        // on the reading side.
        parcel.writeTypedList(this.epg_list);
    }

    public List<EPGEvent> getEpg_list() {
        return this.epg_list;
    }

    public EPGChannel getLiveTVModel() {
        return this.liveTVModel;
    }

    public void setEpg_list(List<EPGEvent> list) {
        this.epg_list = list;
    }

    public void setLiveTVModel(EPGChannel epgChannel) {
        this.liveTVModel = epgChannel;
    }

    /**
     * The public no-argument constructor starts with an empty list, so getEpg_list is non-null on
     * a fresh instance.
     */
    public LiveChannelWithEpgModel() {
        this.epg_list = new ArrayList<>();
    }

    /**
     * Leaves both fields null; CREATOR uses it and then assigns both fields itself.
     */
    public LiveChannelWithEpgModel(int i) {
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<LiveChannelWithEpgModel> CREATOR = new Creator<LiveChannelWithEpgModel>() {
        @Override
        public LiveChannelWithEpgModel createFromParcel(Parcel parcel) {
            LiveChannelWithEpgModel liveChannelWithEpgModel = new LiveChannelWithEpgModel(0);
            liveChannelWithEpgModel.epg_list = new ArrayList<>();
            liveChannelWithEpgModel.liveTVModel = parcel.readParcelable(EPGChannel.class.getClassLoader());
            // The list read here replaces the empty list set just above, so after unparceling the
            // result reflects only what was written.
            liveChannelWithEpgModel.epg_list = parcel.createTypedArrayList(EPGEvent.CREATOR);
            return liveChannelWithEpgModel;
        }

        @Override
        public LiveChannelWithEpgModel[] newArray(int size) {
            return new LiveChannelWithEpgModel[size];
        }
    };
}
