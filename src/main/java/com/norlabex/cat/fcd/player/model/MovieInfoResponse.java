/*
 * Holds one movie response made of an info part and a movie_data part, with getters, setters and a
 * toString that prints both.
 */
package com.norlabex.cat.fcd.player.model;

public class MovieInfoResponse{

    MovieInfo info;

    @Override
    public String toString() {
        return "MovieInfoResponse{" +
                "info=" + info +
                ", movie_data=" + movie_data +
                '}';
    }

    /**
     * Declared after toString but still printed there, because field order in the class has no
     * effect on the output.
     */
    MovieData movie_data;

    public MovieInfo getInfo() {
        return info;
    }

    public MovieData getMovie_data() {
        return movie_data;
    }

    public void setInfo(MovieInfo info) {
        this.info = info;
    }

    public void setMovie_data(MovieData movie_data) {
        this.movie_data = movie_data;
    }
}
