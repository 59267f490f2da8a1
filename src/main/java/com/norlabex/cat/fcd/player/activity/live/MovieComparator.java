package com.norlabex.cat.fcd.player.activity.live;

import com.norlabex.cat.fcd.player.activity.movie.DetailsMovieActivity;
import com.norlabex.cat.fcd.player.model.Movie;

import java.util.Comparator;

/**
 * Movie order chosen by id. Id 2 uses DetailsMovieActivity.compareMoviesByAdded and id 3
 * compareMoviesByAddedLatest; both put the newest added first.
 */
public class MovieComparator implements Comparator<Movie> {

    private final int id;

    public MovieComparator(int id) {
        this.id = id;
    }

    @Override
    public int compare(Movie movie1, Movie movie2) {
        if (id == 2) {
            return DetailsMovieActivity.compareMoviesByAdded(movie1, movie2);
        }
        return DetailsMovieActivity.compareMoviesByAddedLatest(movie1, movie2);
    }
}
