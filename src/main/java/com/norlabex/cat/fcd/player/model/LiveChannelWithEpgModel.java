/*
 * Pairs one Channel with its list of EPGEvent entries and implements Parcelable so the pair can be
 * written into and rebuilt from an Android Parcel. writeToParcel writes the channel first and then
 * the list. The Parcel constructor reads them back in that same order. The two must stay in step,
 * or every later read is misaligned.
 */
package com.norlabex.cat.fcd.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelWithEpgModel implements Parcelable {


    public Channel liveTVModel;
    public List<EPGEvent> epg_list;



    /**
     * Starts with an empty list and a null channel, so getEpg_list is non-null until a setter
     * replaces it.
     */
    public LiveChannelWithEpgModel() {
        this.epg_list = new ArrayList<>();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.liveTVModel, flags);
        dest.writeTypedList(this.epg_list);
    }

    public LiveChannelWithEpgModel(Parcel in) {
        // Passes Channel's class loader so the framework can locate Channel's CREATOR while
        // reading. A null channel written by writeParcelable is read back as null.
        this.liveTVModel = in.readParcelable(Channel.class.getClassLoader());
        // createTypedArrayList builds a new ArrayList from the parcel, so the rebuilt model never
        // shares its list with the one that was written. A null list is read back as null.
        this.epg_list = in.createTypedArrayList(EPGEvent.CREATOR);
    }

    public static final Parcelable.Creator<LiveChannelWithEpgModel> CREATOR =
            new Parcelable.Creator<LiveChannelWithEpgModel>() {
                @Override public LiveChannelWithEpgModel createFromParcel(Parcel source) {
                    return new LiveChannelWithEpgModel(source);
                }

                @Override public LiveChannelWithEpgModel[] newArray(int size) {
                    return new LiveChannelWithEpgModel[size];
                }
            };

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it also changes
     * this model.
     */
    public List<EPGEvent> getEpg_list() {
        return epg_list;
    }

    public Channel getLiveTVModel() {
        return liveTVModel;
    }

    public void setEpg_list(List<EPGEvent> epg_list) {
        this.epg_list = epg_list;
    }

    public void setLiveTVModel(Channel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }
}
