/*
 * Stores one TV series as a Realm object keyed by num. It holds text details (name, cover, plot,
 * cast, genre, release date, last-modified value, trailer), two integer ids and a favorite flag.
 * It extends RealmObject, so Realm persists it, and it also implements Serializable. Each field is
 * reached only through its getter and setter, and the class has no other logic.
 */
package com.norlabex.cat.fcd.player.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Series  extends RealmObject implements Serializable{


    /**
     * Realm treats this as the primary key, so num must be unique among stored Series, and Realm
     * uses it to find an existing row for the same series.
     */
    @PrimaryKey
    private  String num;
    private  String name;
    private  String cover;
    private  String plot;
    private  String cast;
    private  String genre;
    /**
     * Dates are kept as plain strings and are neither parsed nor checked here.
     */
    private  String releaseDate;
    private  String last_modified;
    /**
     * category_id and series_id are primitive ints, so they read as 0 until set.
     */
    private  int category_id;
    private  int series_id;
    /**
     * Primitive boolean that defaults to false; its getter is named isIs_favorite because it is
     * built from the field name.
     */
    private  boolean is_favorite;
    private  String youtube_trailer;
    public String getCast() {
        return cast;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCover() {
        return cover;
    }

    public String getGenre() {
        return genre;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getPlot() {
        return plot;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public int getSeries_id() {
        return series_id;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setSeries_id(int series_id) {
        this.series_id = series_id;
    }

    public void setYoutube_trailer(String youtube_trailer) {
        this.youtube_trailer = youtube_trailer;
    }
}
