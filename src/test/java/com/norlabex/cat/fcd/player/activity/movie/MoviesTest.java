package com.norlabex.cat.fcd.player.activity.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.dlg.ExitDlg;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.PositionModel;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

import stubs.server.StandIns;

/** Movies against the portal stand-in: category grid, list, details, player, resume. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends AppTest {

    private static final String HOST = "http://login.portal.example:" + StandIns.httpPort();
    private SharedPreferenceHelper prefs;

    /** The user as the login saves it, then the VOD store loaded as the Movie menu does (ConnectingActivity "movie"). */
    @Before
    public void loggedInAndLoaded() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        User user = saveDemoUser(HOST);
        prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        // The host and the VOD user id are stored as preferences of their own, beside the saved
        // user.
        prefs.setSharedPreferenceHostUrl(HOST);
        prefs.setSharedPreferenceUserVodId(user.getUserId());
        Intent connecting = new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class).putExtra("media_type", "movie");
        Intent next = nextStarted(Robolectric.buildActivity(ConnectingActivity.class, connecting).setup().get());
        assertEquals(MovieCategoriesActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Category "Action" (id 10) of the grid -> its movie list -> the first movie's details. */
    private DetailsMovieActivity openFirstActionMovie() throws InterruptedException {
        MovieCategoriesActivity categories = Robolectric.buildActivity(MovieCategoriesActivity.class).setup().get();
        // Grid index 3 must hold Action (id 10); this is checked first, so a changed category
        // order fails here and not in a later step.
        assertEquals(10, categories.categoryAdapter.getItem(3).getCategory_id());
        categories.categoryGrid.performItemClick(null, 3, 3);
        ListMoviesActivity list = Robolectric.buildActivity(ListMoviesActivity.class, nextStarted(categories)).setup().get();
        GridView grid = list.findViewById(R.id.rvMovie);
        // Action lists exactly two movies, in this order; index 0 is the one opened.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Night Chase", ((Movie) grid.getAdapter().getItem(0)).getName());
        assertEquals("Iron Harbour", ((Movie) grid.getAdapter().getItem(1)).getName());
        grid.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(DetailsMovieActivity.class, nextStarted(list)).setup().get();
    }

    @Test
    public void categoryListsItsMoviesAndDetailsShowTheVodInfo() throws Exception {
        DetailsMovieActivity details = openFirstActionMovie();
        // The VOD info arrives asynchronously; the fields are read only after movieInfo is set.
        waitFor(() -> details.movieInfo != null);
        assertEquals("Night Chase", details.nameText.getText().toString());
        assertEquals("Action, Thriller", details.genreText.getText().toString());
        assertEquals("A courier races across the city before dawn.", details.descriptionText.getText().toString());
        assertEquals("Ana Ruiz, Tom Hale", details.castText.getText().toString());
        // The date text has a prefix before the date, so only its end is compared.
        assertTrue(details.dateText.getText().toString().endsWith("2021-06-11"));
    }

    /** A long press in a category stars the movie, and the favourites grid (3000) then lists it. */
    @Test
    public void longPressedMovieIsListedAmongTheFavourites() {
        // Index 2 of the VOD categories is favourites (3000); index 3, used next, is Action.
        assertEquals(3000, MasterMindsApp.getVodCategories().get(2).getCategory_id());
        ListMoviesActivity action = Robolectric.buildActivity(ListMoviesActivity.class, new Intent().putExtra("category_pos", 3)).setup().get();
        // A long press on index 1 stars Iron Harbour, which then is the only entry in the
        // favourites grid.
        action.movieGrid.getOnItemLongClickListener().onItemLongClick(action.movieGrid, null, 1, 1);
        ListMoviesActivity favourites = Robolectric.buildActivity(ListMoviesActivity.class, new Intent().putExtra("category_pos", 2)).setup().get();
        assertEquals(1, favourites.movieAdapter.getCount());
        assertEquals("Iron Harbour", favourites.movieAdapter.getItem(0).getName());
    }

    @Test
    public void playerPlaysTheMovieUrl() throws Exception {
        DetailsMovieActivity details = openFirstActionMovie();
        StandIns.clearRequests();
        details.playButton.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the chooser leads to MoviePlayerActivity, which nextStarted returns.
        chooser.getListView().performItemClick(null, 0, 0);
        ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, nextStarted(details)).setup();
        // the items handed to the player (the stand-in's few bytes then fail to prepare, which releases it)
        assertEquals(HOST + "/movie/demo/demo123/201.mp4", ((MediaItem) controller.get().playlist.get(0)).playbackProperties.uri.toString());
        waitFor(() -> StandIns.requests().contains("GET /movie/demo/demo123/201.mp4"));
        // a playback error releases the player; audio and subtitles then have none to offer; turned, the screen plays again
        controller.get().new PlayerEventListener().onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        controller.get().image_audio.performClick();
        controller.get().image_subtitle.performClick();
        controller.recreate();
        // Tears the activity down so nothing it started carries over into the next test.
        controller.pause().stop().destroy();
    }

    /** A saved position is offered before playback starts, and "resume" seeks to it. */
    @Test
    public void movieLeftMidwayResumesAtItsSavedPosition() throws Exception {
        PositionModel saved = new PositionModel();
        saved.setName("Night Chase");
        // The position is in milliseconds: 1,000,000 is 1,000 seconds.
        saved.setPosition(1_000_000);
        prefs.setSharedPreferencePositionModel(Collections.singletonList(saved));
        // Movie position 0 in category 10 is Night Chase, the name the saved position is stored
        // under, so the resume question is shown.
        prefs.setSharedPreferenceMoviePosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class).putExtra("category_id", 10);
        ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
        ExitDlg dialog = (ExitDlg) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // nothing handed to a player yet: playback waits for the answer
        assertNull(ReflectionHelpers.getField(controller.get(), "mediaItems"));
        // This button is the resume answer; the player is created only then and seeks to the saved
        // 1,000,000 ms.
        dialog.findViewById(R.id.dlg_update_now_btn).performClick();
        SimpleExoPlayer player = ReflectionHelpers.getField(controller.get(), "player");
        assertNotNull(player);
        assertEquals(1_000_000, player.getCurrentPosition());
        // the clock before the title is prepared: its unknown length shows as 0:00
        ReflectionHelpers.<Runnable>getField(controller.get(), "mUpdateTimeTask").run();
        assertEquals("/0:00", controller.get().txt_end_time.getText().toString());
        controller.pause().stop().destroy();
    }
}
