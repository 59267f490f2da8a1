/*
 * Parcelable model of one programme slot, with start and end times in epoch milliseconds, since
 * isCurrent compares them with System.currentTimeMillis. writeToParcel and the Parcel constructor
 * form a pair that must write and read the eight fields in the same order. The selected flag is a
 * UI state that travels through the parcel but is left out of toString.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is a domain model for an EPG event
 */
public class EPGEvent implements Parcelable {

    /**
     * Android uses this to rebuild events from a Parcel; createFromParcel passes the parcel to the
     * Parcel constructor.
     */
    public static final Creator<EPGEvent> CREATOR = new Creator<EPGEvent>() {
        @Override
        public EPGEvent createFromParcel(Parcel source) {
            return new EPGEvent(source);
        }

        @Override
        public EPGEvent[] newArray(int size) {
            return new EPGEvent[size];
        }
    };
    private long uid;
    private String connection_id;
    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    private long start_time;
    private long end_time;
    /**
     * UI selection flag; EPGDataImpl.cleanSelection clears it for every event of every channel.
     */
    private boolean selected;

    public EPGEvent() {
    }

    /**
     * Both ends are inclusive: with start 1000 and end 2000, a clock reading of exactly 2000 still
     * counts as current, so a following slot starting at 2000 is also current at that instant.
     */
    public boolean isCurrent() {
        long currentTime = System.currentTimeMillis();

        return currentTime >= start_time && currentTime <= end_time;
    }

    @Override
    public String toString() {
        // Labels itself EPGModel and leaves out the selected flag.
        return "EPGModel{" +
                "uid=" + uid +
                ", connection_id=" + connection_id +
                ", programme_title='" + programme_title + '\'' +
                ", programme_desc='" + programme_desc + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; the boolean is written as
     * one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeString(this.connection_id);
        dest.writeString(this.programme_title);
        dest.writeString(this.programme_desc);
        dest.writeString(this.epg_channel_id);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any nonzero byte restores selected
     * as true.
     */
    public EPGEvent(Parcel in) {
        this.uid = in.readLong();
        this.connection_id = in.readString();
        this.programme_title = in.readString();
        this.programme_desc = in.readString();
        this.epg_channel_id = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.selected = in.readByte() != 0;
    }

    public String getConnection_id() {
        return connection_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public String getProgramme_desc() {
        return programme_desc;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getUid() {
        return uid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setConnection_id(String connection_id) {
        this.connection_id = connection_id;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
