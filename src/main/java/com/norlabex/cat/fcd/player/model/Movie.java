/*
 * Stores one movie entry in Realm, keyed by the string num, with stream metadata and a favorite
 * flag. It can also build a stream URL from a User's host, username and password. The no-argument
 * constructor, which Realm uses, leaves is_favorite false. Every field is set through setters, and
 * nothing is validated.
 */
package com.norlabex.cat.fcd.player.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Movie extends RealmObject implements Serializable {
    /**
     * Realm primary key, so num must be unique among stored Movie objects.
     */
    @PrimaryKey private String num;
    private String name;
    private String stream_type;
    private int stream_id;
    private String stream_icon;
    private int category_id;
    private String container_extension;
    /**
     * Boxed Long, so it can be null when no value was set. Unboxing getAdded() into a long would
     * then throw NullPointerException.
     */
    private Long added;
    private boolean is_favorite;

    public Movie() {
        is_favorite = false;
    }

    public Long getAdded() {
        return added;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_type() {
        return stream_type;
    }

    /**
     * Joins the user's host, "/movie/", username, password, the stream id and the container
     * extension with slashes and a dot, and encodes nothing. For host H, user U, password P, id 42
     * and extension mkv, the result is H/movie/U/P/42.mkv. A null extension appears as the text
     * null, and a host that ends in a slash produces a double slash.
     */
    public String getUrl(User user) {
        return user.getHost_url()
                + "/movie/"
                + user.getUsername()
                + "/"
                + user.getPassword()
                + "/"
                + this.getStream_id()
                + "."
                + this.getContainer_extension();
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setAdded(Long added) {
        this.added = added;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    /**
     * The constructor sets is_favorite to false, so it changes only through this setter.
     */
    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    /**
     * Leaves out is_favorite. stream_id is printed inside quotes even though it is an int.
     */
    @Override public String toString() {
        return "Movie{"
                + "num='"
                + num
                + '\''
                + ", name='"
                + name
                + '\''
                + ", stream_type='"
                + stream_type
                + '\''
                + ", stream_id='"
                + stream_id
                + '\''
                + ", stream_icon='"
                + stream_icon
                + '\''
                + ", category_id='"
                + category_id
                + '\''
                + ", container_extension='"
                + container_extension
                + '\''
                + ", added="
                + added
                + '}';
    }
}
