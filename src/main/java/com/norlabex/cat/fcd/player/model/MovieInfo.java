/*
 * Gson model of a film's details, filled straight from the JSON names. The cast and description
 * getters turn null into an empty string, and the name getter turns null into "name", so text
 * views never get null from them; the other getters return the field as it is.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "info" object of get_vod_info.
 */
public class MovieInfo implements Serializable {
    public String youtube_trailer;
    public String genre;
    public String cast;
    public String releasedate;
    public String name;
    public String cover_big;
    public String description;
    /**
     * Starts empty, so a film whose JSON has no backdrop_path gives an empty list rather than
     * null.
     */
    public List<String> backdrop_path = new ArrayList<>();

    public List<String> getBackdrop_path() {
        return backdrop_path;
    }

    public String getCast() {
        return cast == null ? "" : cast;
    }

    public String getCover_big() {
        return cover_big;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getGenre() {
        return genre;
    }

    public String getName() {
        return name == null ? "name" : name;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }
}
