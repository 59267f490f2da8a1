/*
 * Shows the details screen for one movie and lets the user watch its trailer or play it. onCreate
 * picks a movie list from the "category_id" extra, takes the entry at the position stored in
 * shared preferences, and requests its info through getMovieInfo. The overrides onVodInfoLoaded
 * and onVodInfoError then fill the views, either from the response or from the list entry. The
 * play button opens a player dialog whose choice goes to onPlayerChosen, which starts the in-app
 * player or an external app with the URL built for the stored user. On every resume after the
 * first, the info is requested again for the position stored at that time.
 */
package com.norlabex.cat.fcd.player.activity.movie;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.MovieComparator;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.MovieInfo;
import com.norlabex.cat.fcd.player.model.MovieInfoResponse;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailsMovieActivity extends BaseActivity {

    public User user = new User();
    /**
     * Raw list holding the movies chosen in onCreate; the stored position indexes into it here and
     * in onResume.
     */
    public List movies = new ArrayList<>();
    public Movie movie = new Movie();
    public Configuration configuration = new Configuration();

    public TextView nameText;
    public TextView genreText;
    public TextView descriptionText;
    public TextView dateText;
    public TextView castText;
    public Button trailerButton;
    public Button playButton;
    public ImageView coverImage;
    public ImageView backgroundImage;
    /**
     * Stays null until onVodInfoLoaded assigns it, so the trailer button must handle null.
     */
    public MovieInfo movieInfo;
    public int categoryId = 0;

    public SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * onCreate already requests the info, so the first onResume skips the request to avoid
     * fetching it twice.
     */
    public boolean firstResume = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is shown fullscreen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_details_movie);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();
        // With no stored configuration the screen keeps its default background and icon.
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }

        nameText = findViewById(R.id.txtNameMovie);
        genreText = findViewById(R.id.txtGenre);
        descriptionText = findViewById(R.id.txtDescription);
        dateText = findViewById(R.id.txtDate);
        castText = findViewById(R.id.txtCast);
        trailerButton = findViewById(R.id.btnTrailer);
        playButton = findViewById(R.id.btnPlay);
        coverImage = findViewById(R.id.coverMovie);
        backgroundImage = findViewById(R.id.movie_bg);

        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // The ids 1000, 2000 and 3000 select special lists; any other value, including the default
        // 0, is looked up as a category id.
        categoryId = getIntent().getIntExtra("category_id", 0);
        if (categoryId == 1000) {
            // most recently added, limited to the first 20
            movies = MasterMindsApp.getMovies();
            Collections.sort(movies, new MovieComparator(2));
            // For example, with 35 movies only the entries at 0 to 19 are kept.
            if (movies.size() > 20) {
                movies = movies.subList(0, 20);
            }
        } else if (categoryId == 2000) {
            movies = MasterMindsApp.getMovies();
            Collections.sort(movies, new MovieComparator(3));
        } else if (categoryId == 3000) {
            movies = MasterMindsApp.getFavMovies();
        } else {
            movies = MasterMindsApp.getMovieByCategory(categoryId);
        }
        // The stored position must be below movies.size(), otherwise get throws
        // IndexOutOfBoundsException; with the 20-entry recent list only 0 to 19 work.
        int position = sharedPreferenceHelper.getSharedPreferenceMoviePosition();
        movie = (Movie) movies.get(position);
        getMovieInfo(user, movie.getStream_id());
        // Shows the no_trailer toast when the info has not loaded yet or has no trailer id, and
        // otherwise opens the trailer.
        trailerButton.setOnClickListener(view -> {
            if (movieInfo != null) {
                String trailerYoutube = movieInfo.getYoutube_trailer();
                if (trailerYoutube == null || trailerYoutube.isEmpty()) {
                    Toast.makeText(DetailsMovieActivity.this, getString(R.string.no_trailer), Toast.LENGTH_LONG).show();
                    return;
                }
                watchYoutubeVideo(DetailsMovieActivity.this, trailerYoutube);
            } else {
                Toast.makeText(DetailsMovieActivity.this, getString(R.string.no_trailer), Toast.LENGTH_LONG).show();
            }
        });
        playButton.setOnClickListener(view -> showPlayerChooser(this));
        // Gives the play button initial focus, so a remote or D-pad starts there.
        playButton.requestFocus();
    }

    /**
     * The same id is appended to both the app scheme URI and the web watch URL.
     */
    private static void watchYoutubeVideo(Context context, String id) {

        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));


        // On devices whose manufacturer name contains "amazon" the web URL is opened directly;
        // elsewhere the app URI is tried first, and the web URL is used when no activity can
        // handle it.
        if (Build.MANUFACTURER.toLowerCase().contains("amazon")) {
            context.startActivity(webIntent);
        } else {

            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }

        }
    }

    /**
     * The order of the four items sets the index that onPlayerChosen switches on: 0 default, 1 MX,
     * 2 VLC, 3 other.
     */
    private static void showPlayerChooser(DetailsMovieActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_player));
        builder.setItems(new String[]{activity.getString(R.string.default_player), activity.getString(R.string.mx_player), activity.getString(R.string.vlc_player), activity.getString(R.string.other)}, (dialog, which) -> onPlayerChosen(activity, dialog, which));
        builder.show();
    }

    /**
     * Dismisses the dialog, then starts the player for the chosen index; an index outside 0 to 3
     * does nothing.
     */
    public static void onPlayerChosen(DetailsMovieActivity activity, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent;
        switch (i) {
            case 0:
                // The in-app player gets only the category id as an extra, not the movie URL.
                intent = new Intent(activity, MoviePlayerActivity.class);
                intent.putExtra("category_id", activity.categoryId);
                activity.startActivity(intent);
                break;
            case 1:
                // If startActivity throws, for example because MX Player is not installed, its
                // store page is opened instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    intent.setData(Uri.parse(activity.movie.getUrl(activity.user)));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    activity.startActivity(intent);
                }
                break;
            case 2:
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    intent.setDataAndType(Uri.parse(activity.movie.getUrl(activity.user)), "video/*");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                    activity.startActivity(intent);
                }
                break;
            case 3:
                // Lets the system chooser list every app that handles a video URL.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(activity.movie.getUrl(activity.user)), "video/*");
                activity.startActivity(Intent.createChooser(intent, "Complete action using"));
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // The stored position is read again, so the movie shown follows whatever position is
            // stored when the user comes back.
            int position = sharedPreferenceHelper.getSharedPreferenceMoviePosition();
            movie = (Movie) movies.get(position);
            getMovieInfo(user, movie.getStream_id());
        }
    }

    @Override
    public final void onVodInfoLoaded(MovieInfoResponse movieInfoResponse) {
        try {
            movieInfo = movieInfoResponse.getInfo();
            try {
                nameText.setText(movieInfo.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                genreText.setText(movieInfo.getGenre());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                descriptionText.setText(movieInfo.getDescription());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The release_date string is used as a prefix directly before the date value.
                dateText.setText(getString(R.string.release_date) + movieInfo.getReleasedate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                castText.setText(movieInfo.getCast());
            } catch (Exception e) {
                e.printStackTrace();
            }
            playButton.setText(getString(R.string.play_now));
            trailerButton.setText(getString(R.string.trailer));
            try {
                // If building the request throws, the placeholder image is loaded instead; an
                // image that fails to load later shows the same placeholder through error().
                Picasso.get().load(movieInfo.getCover_big()).error(R.drawable.img_not_found).into(coverImage);
            } catch (Exception e) {
                Picasso.get().load(R.drawable.img_not_found).error(R.drawable.img_not_found).into(coverImage);
                e.printStackTrace();
            }
            // Only the first backdrop is used; an empty list leaves the background image
            // unchanged.
            if (movieInfo.getBackdrop_path().size() > 0) {
                try {
                    Picasso.get().load(movieInfo.getBackdrop_path().get(0)).into(backgroundImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onVodInfoError() {
        nameText.setText(movie.getName());
        playButton.setText(getString(R.string.play_now));
        trailerButton.setText(getString(R.string.trailer));
        try {
            Picasso.get().load(movie.getStream_icon()).error(R.drawable.img_not_found).into(coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by getAdded in descending order, because movie2 is compared to movie1; a movie with a
     * greater added value sorts earlier.
     */
    public static int compareMoviesByAdded(Movie movie1, Movie movie2) {
        return movie2.getAdded().compareTo(movie1.getAdded());
    }

    /**
     * Gives the same ordering as compareMoviesByAdded.
     */
    public static int compareMoviesByAddedLatest(Movie movie1, Movie movie2) {
        return movie2.getAdded().compareTo(movie1.getAdded());
    }
}
