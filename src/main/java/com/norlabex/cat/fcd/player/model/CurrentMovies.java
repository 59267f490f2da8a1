/*
 * A Realm record, keyed by a unique string, that holds a RealmList of Movie objects so that one
 * saved movie list can be looked up per key.
 */
package com.norlabex.cat.fcd.player.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CurrentMovies extends RealmObject {
    @PrimaryKey
    String key;
    RealmList<Movie> movies;

    public String getKey() {
        return key;
    }

    public RealmList<Movie> getMovies() {
        return movies;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMovies(RealmList<Movie> movies) {
        this.movies = movies;
    }
}
