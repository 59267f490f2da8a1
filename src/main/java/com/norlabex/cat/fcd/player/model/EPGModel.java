/*
 * A programme guide entry that Realm can store and that can also be passed as a Parcelable. It
 * keeps the programme's title, description and channel ids, its start and end both as strings and
 * as long timestamps, and a selected flag. isCurrent compares only the long timestamps with the
 * device clock.
 */
package com.norlabex.cat.fcd.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EPGModel extends RealmObject implements Parcelable {
    /**
     * uid is the Realm primary key and must be unique among stored entries.
     */
    @PrimaryKey
    private long uid;
    private String connection_id;
    private String programme_title;
    private String programme_desc;
    private String epg_channel_id;
    /**
     * startTime and endTime hold text values, while start_time and end_time hold the numbers that
     * isCurrent compares; nothing here keeps the two pairs in step.
     */
    private String startTime;
    private String endTime;
    private long start_time;
    private long end_time;
    private boolean selected;

    public EPGModel() {
    }

    /**
     * True when the device clock in milliseconds lies between start_time and end_time, both ends
     * included, so those fields must be epoch milliseconds. With start_time 1000 and end_time
     * 2000, a clock of 2000 gives true and 2001 gives false; if both are left at 0, it is true
     * only when the clock reads 0.
     */
    public boolean isCurrent() {

        long daytime = System.currentTimeMillis();

        if (daytime >= getStart_time() && daytime <= getEnd_time()) {
            return true;
        }

        return false;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so the two must change
     * together.
     */
    public EPGModel(Parcel in) {
        uid = in.readLong();
        connection_id = in.readString();
        programme_title = in.readString();
        programme_desc = in.readString();
        epg_channel_id = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        // selected travels as one byte, and any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild an EPGModel, or an array of the given size, from a Parcel.
     */
    public static final Creator<EPGModel> CREATOR = new Creator<EPGModel>() {
        @Override
        public EPGModel createFromParcel(Parcel in) {
            return new EPGModel(in);
        }

        @Override
        public EPGModel[] newArray(int size) {
            return new EPGModel[size];
        }
    };

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getConnection_id() {
        return connection_id;
    }

    public void setConnection_id(String connection_id) {
        this.connection_id = connection_id;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public String getProgramme_desc() {
        return programme_desc;
    }

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // selected is left out of the text.
        return "EPGModel{" +
                "uid=" + uid +
                ", connection_id=" + connection_id +
                ", programme_title='" + programme_title + '\'' +
                ", programme_desc='" + programme_desc + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor's order: uid, then the six strings, the two longs and the
        // selected byte.
        dest.writeLong(uid);
        dest.writeString(connection_id);
        dest.writeString(programme_title);
        dest.writeString(programme_desc);
        dest.writeString(epg_channel_id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
