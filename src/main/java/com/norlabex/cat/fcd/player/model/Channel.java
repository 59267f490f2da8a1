/*
 * A live channel that Realm can store and that can also be passed between Android components as a
 * Parcelable. Parcel reading and writing handle the same ten fields in one fixed order. Two
 * helpers build stream URLs from a User's host and credentials plus this channel's stream_id.
 */
package com.norlabex.cat.fcd.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Channel extends RealmObject implements Parcelable {

    /**
     * num is the Realm primary key, so it must be unique among stored channels.
     */
    @PrimaryKey
    private int num;
    private String name;
    private String stream_type;
    private String stream_icon;
    private String epg_channel_id;
    private int category_id;
    private int stream_id;
    private int tv_archive;
    private boolean is_favorite;
    private boolean is_selected;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Channel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, num and stream_id first;
     * changing the order on one side only would put values into the wrong fields.
     */
    public Channel(Parcel in) {
        num = in.readInt();
        stream_id = in.readInt();
        name = in.readString();
        stream_type = in.readString();
        stream_icon = in.readString();
        epg_channel_id = in.readString();
        category_id = in.readInt();
        tv_archive = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        is_favorite = in.readByte() != 0;
        is_selected = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild a Channel, or an array of the given size, from a Parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public int getTv_archive() {
        return tv_archive;
    }

    public void setTv_archive(int tv_archive) {
        this.tv_archive = tv_archive;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "num=" + num +
                ", name='" + name + '\'' +
                ", stream_type='" + stream_type + '\'' +
                ", stream_id='" + stream_id + '\'' +
                ", stream_icon='" + stream_icon + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", tv_archive='" + tv_archive + '\'' +
                '}';
    }

    public String get_m3u_url(User user) {
        return user.getHost_url() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/"
                + getStream_id() + ".m3u8";
    }

    public String getUrl(User user) {
        return user.getHost_url() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/"
                + getStream_id() + ".ts";
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the Parcel constructor's read order, field for field.
        dest.writeInt(num);
        dest.writeInt(stream_id);
        dest.writeString(name);
        dest.writeString(stream_type);
        dest.writeString(stream_icon);
        dest.writeString(epg_channel_id);
        dest.writeInt(category_id);
        dest.writeInt(tv_archive);
        dest.writeByte((byte) (is_favorite ? 1 : 0));
        dest.writeByte((byte) (is_selected ? 1 : 0));
    }
}
