/*
 * Builds the movie list for the category at category_pos, shows it in a grid and handles taps and
 * long presses. onCreate picks the list by category id, the tap handler saves the position and
 * opens the detail screen with the same id, and setFavoris updates the store and the saved
 * favourite names, then refreshes the grid. The movies field is the one list that grid positions
 * refer to.
 */
package com.norlabex.cat.fcd.player.activity.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.MovieComparator;
import com.norlabex.cat.fcd.player.adapter.MovieAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Movie;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the movies of one category. Only indexes travel on: the list is built here as
 * DetailsMovieActivity and MoviePlayerActivity build it from category_id, and the tapped index
 * is stored as movie_pos. A long press adds or removes the movie from the favourites.
 */
public class ListMoviesActivity extends AppCompatActivity {

    /**
     * Raw list whose rows are cast to Movie when read; it is the list given to the adapter, so a
     * grid position is an index into it.
     */
    public List movies = new ArrayList<>();
    public GridView movieGrid;
    public MovieAdapter movieAdapter;
    public SharedPreferenceHelper preferenceHelper;
    public Configuration configuration = new Configuration();
    public int categoryId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_list_movies);
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);

        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }
        movieGrid = findViewById(R.id.rvMovie);

        int categoryPos = getIntent().getIntExtra("category_pos", 0);
        // category_pos defaults to 0, the first VOD category; the id read there decides which list
        // is shown.
        categoryId = MasterMindsApp.getVodCategories().get(categoryPos).getCategory_id();
        if (categoryId == 1000) {
            movies = MasterMindsApp.getMovies();
            // Sorts the list that getMovies returned, then keeps a view of at most its first 20
            // rows: with 35 movies positions 0 to 19 are shown, with 12 all 12 are.
            Collections.sort(movies, new MovieComparator(2));
            if (movies.size() > 20) {
                movies = movies.subList(0, 20);
            }
        } else if (categoryId == 2000) {
            movies = MasterMindsApp.getMovies();
            // Sorted by the other comparator, with no limit on the count.
            Collections.sort(movies, new MovieComparator(3));
        } else if (categoryId == 3000) {
            movies = MasterMindsApp.getFavMovies();
        } else {
            movies = MasterMindsApp.getMovieByCategory(categoryId);
        }
        movieAdapter = new MovieAdapter(this, R.layout.row_movie, movies);
        movieGrid.setAdapter(movieAdapter);

        // The position is saved before DetailsMovieActivity starts, so it must index the list that
        // screen builds from category_id.
        movieGrid.setOnItemClickListener((adapterView, view, position, l) -> {
            preferenceHelper.setSharedPreferenceMoviePosition(position);
            Intent intent = new Intent(ListMoviesActivity.this, DetailsMovieActivity.class);
            intent.putExtra("category_id", categoryId);
            startActivity(intent);
        });
        // Returning true consumes the long press, so the tap handler does not run for it.
        movieGrid.setOnItemLongClickListener((adapterView, view, position, l) -> {
            setFavoris(position);
            return true;
        });
        movieGrid.requestFocus();
    }

    /**
     * Toggles the favourite flag in the store and saves the favourite names, as the channel lists
     * do. The favourites grid is rebuilt, so its indexes stay those of getFavMovies.
     */
    public void setFavoris(int pos) {
        // pos comes from the grid, so it lies within movies; the flag read here decides whether
        // the movie is added or removed.
        Movie movie = (Movie) movies.get(pos);
        if (!movie.isIs_favorite()) {
            MasterMindsApp.setMovieFavorite(movie.getStream_id(), true);
            Toasty.success(this, movie.getName() + getString(R.string.is_added_to_fav), Toast.LENGTH_SHORT, true).show();
        } else {
            MasterMindsApp.setMovieFavorite(movie.getStream_id(), false);
            Toasty.info(this, movie.getName() + getString(R.string.is_removed_from_fav), Toast.LENGTH_SHORT, true).show();
        }
        preferenceHelper.setSharedPreferenceVodFavorite(MasterMindsApp.getFavMovieNames());
        // Only the favourites grid gains or loses rows; in other categories the row stays where it
        // is and is only redrawn.
        if (categoryId == 3000) {
            movieAdapter.clear();
            movieAdapter.addAll(MasterMindsApp.getFavMovies());
        }
        movieAdapter.notifyDataSetChanged();
    }
}
