/*
 * Walks the series screens in order against the StandIns portal: ConnectingActivity, categories,
 * series list, details, seasons, episodes. Each started intent is handed to the next activity, and
 * the walk ends in the episode player. The later tests skip the walk. They build
 * EpisodePlayerActivity straight from an "episodes" JSON extra and swap its player field for
 * FixedPlayer, a SimpleExoPlayer with a fixed position and a 45-minute duration that records
 * seeks. That lets the seek, position-saving and control-timer rules be checked with exact
 * numbers. loggedIn runs before each test and stores the host and user ids the screens read.
 */
package com.norlabex.cat.fcd.player.activity.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Episode;
import com.norlabex.cat.fcd.player.model.PositionModel;
import com.norlabex.cat.fcd.player.model.Season;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandIns;

/** Series against the portal stand-in: categories, seasons, episodes, episode player. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends AppTest {

    private static final String HOST = "http://login.portal.example:" + StandIns.httpPort();
    /**
     * Kept across setup and the tests, which read the saved series position and position models
     * through it.
     */
    private SharedPreferenceHelper prefs;

    /** The user as the login saves it. */
    @Before
    public void loggedIn() {
        // PicassoProvider is set up so Picasso has a context when the grids load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        User user = saveDemoUser(HOST);
        prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setSharedPreferenceHostUrl(HOST);
        // The series user id is set to the saved user's id, next to the host URL.
        prefs.setSharedPreferenceUserSeriesId(user.getUserId());
    }

    /** Loading as the Series menu does, then Drama (id 20) -> "Harbour Lights" -> Season -> season list. */
    private ListSeasonsActivity openHarbourLightsSeasons() throws InterruptedException {
        Intent connecting = new Intent(RuntimeEnvironment.getApplication(), ConnectingActivity.class).putExtra("media_type", "series");
        // The categories activity is built from the intent that the connecting screen started, as
        // the app would launch it.
        SeriesCategoriesActivity categories = Robolectric.buildActivity(SeriesCategoriesActivity.class,
                nextStarted(Robolectric.buildActivity(ConnectingActivity.class, connecting).setup().get())).setup().get();
        GridView grid = categories.findViewById(R.id.rvSerieCategory);
        // Position 3 of the category grid must hold category 20; the click then passes 3 as both
        // position and id.
        assertEquals(20, ((SeriesCategory) grid.getAdapter().getItem(3)).getCategory_id());
        grid.performItemClick(null, 3, 3);
        ListSeriesActivity list = Robolectric.buildActivity(ListSeriesActivity.class, nextStarted(categories)).setup().get();
        assertEquals("Harbour Lights", ((Series) list.seriesGrid.getAdapter().getItem(0)).getName());
        list.seriesGrid.performItemClick(null, 0, 0);
        DetailsSeriesActivity details = Robolectric.buildActivity(DetailsSeriesActivity.class, nextStarted(list)).setup().get();
        assertEquals("Harbour Lights", details.txtTitle.getText().toString());
        details.btnPlay.performClick();
        ListSeasonsActivity seasons = Robolectric.buildActivity(ListSeasonsActivity.class, nextStarted(details)).setup().get();
        // The season grid gets its adapter only after loading, so the helper waits for it before
        // returning.
        waitFor(() -> seasons.seasonGrid.getAdapter() != null);
        return seasons;
    }

    private static List<String> titles(List<?> episodes) {
        // Maps the activity's episode objects to their titles, so a whole list can be compared in
        // one assertion.
        List<String> titles = new ArrayList<>();
        for (Object episode : episodes) titles.add(((Episode) episode).getTitle());
        return titles;
    }

    @Test
    public void seriesShowsItsSeasonsAndASeasonItsEpisodes() throws Exception {
        ListSeasonsActivity seasons = openHarbourLightsSeasons();
        // Two seasons are expected, and the second one is named "Season 2".
        assertEquals(2, seasons.seasonGrid.getAdapter().getCount());
        assertEquals("Season 2", ((Season) seasons.seasonGrid.getAdapter().getItem(1)).getName());
        seasons.seasonGrid.performItemClick(null, 0, 0);
        ListEpisodeActivity episodes = Robolectric.buildActivity(ListEpisodeActivity.class, nextStarted(seasons)).setup().get();
        // Each title is composed of the series name, the season and episode code, and the
        // episode's own title.
        assertEquals(Arrays.asList("Harbour Lights - S01E01 - The Return", "Harbour Lights - S01E02 - Low Tide"),
                titles(episodes.listEpisodes));
    }

    /** The default player plays the tapped episode's /series/ URL and goes on to the next at the end. */
    @Test
    public void episodePlayerPlaysTheSeriesUrlAndMovesOnAtTheEnd() throws Exception {
        ListSeasonsActivity seasons = openHarbourLightsSeasons();
        seasons.seasonGrid.performItemClick(null, 0, 0);
        ListEpisodeActivity episodes = Robolectric.buildActivity(ListEpisodeActivity.class, nextStarted(seasons)).setup().get();
        // Clearing the log here means the later wait only matches a request made by this playback.
        StandIns.clearRequests();
        episodes.episodeGrid.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ActivityController<EpisodePlayerActivity> controller = Robolectric.buildActivity(EpisodePlayerActivity.class, nextStarted(episodes)).setup();
        EpisodePlayerActivity player = controller.get();
        // The URL ends with the first episode's id 3011 and its mp4 container extension.
        assertEquals(HOST + "/series/demo/demo123/3011.mp4", playingUrl(player));
        waitFor(() -> StandIns.requests().contains("GET /series/demo/demo123/3011.mp4"));
        // a playback error releases the player; audio and subtitles then have none to offer
        player.new PlayerEventListener().onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        // These clicks check that the audio and subtitle buttons do not fail once the player has
        // been released.
        player.image_audio.performClick();
        player.image_subtitle.performClick();

        // STATE_ENDED advances to the next episode. The playlist head becomes 3012, the title
        // changes to Low Tide, and the saved series position becomes 1, the index of the second
        // episode.
        player.new PlayerEventListener().onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(HOST + "/series/demo/demo123/3012.mp4", playingUrl(player));
        assertEquals("Harbour Lights - S01E02 - Low Tide", player.txt_name.getText().toString());
        assertEquals(1, prefs.getSharedPreferenceSeriesPosition());
        controller.pause().stop().destroy();
    }

    /** The item handed to the player (the stand-in's few bytes then fail to prepare, which releases it). */
    private static String playingUrl(EpisodePlayerActivity activity) {
        // The first MediaItem of the activity's playlist is the item the player was handed, so its
        // URI is the URL being played.
        return ((MediaItem) activity.playlist.get(0)).playbackProperties.uri.toString();
    }

    // ---- rules the players rest on, with a player that reports a fixed position and duration

    /** A player at a fixed point of a 45-minute episode that records the last seek. */
    static class FixedPlayer extends SimpleExoPlayer {
        /**
         * Fixed at construction. seekedTo starts at -1 so a test can tell that no seek happened.
         */
        final long position;
        long seekedTo = -1;

        FixedPlayer(long position) {
            // Built through a real SimpleExoPlayer.Builder on the test application, so only the
            // three overridden methods differ from a normal player.
            super(new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()));
            this.position = position;
        }

        @Override
        public long getCurrentPosition() {
            return position;
        }

        @Override
        public long getDuration() {
            // 2_700_000 ms is 45 minutes.
            return 2_700_000;
        }

        @Override
        public void seekTo(int windowIndex, long positionMs) {
            // Records the target instead of seeking; the window index is ignored.
            seekedTo = positionMs;
        }
    }

    /**
     * Two episodes with ids 3011 and 3012, each carrying a title and a container extension, passed
     * to the player as the "episodes" extra.
     */
    private static final String EPISODES = "[{\"id\":\"3011\",\"title\":\"The Return\",\"container_extension\":\"mp4\"},"
            + "{\"id\":\"3012\",\"title\":\"Low Tide\",\"container_extension\":\"mp4\"}]";

    /**
     * The player the activity started is released before the swap, so it does not keep running
     * next to FixedPlayer. The null check covers a setup that created none.
     */
    private static ActivityController<EpisodePlayerActivity> playerWith(FixedPlayer fixed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodePlayerActivity.class).putExtra("episodes", EPISODES);
        ActivityController<EpisodePlayerActivity> controller = Robolectric.buildActivity(EpisodePlayerActivity.class, intent).setup();
        SimpleExoPlayer started = ReflectionHelpers.getField(controller.get(), "player");
        if (started != null) started.release();
        ReflectionHelpers.setField(controller.get(), "player", fixed);
        return controller;
    }

    /** Forward with less than 30 s left stops 10 ms before the end instead of seeking past it. */
    @Test
    public void seekForwardNearTheEndStopsBeforeTheEnd() {
        // Worked case: 2_690_000 ms leaves 10_000 ms of the 2_700_000 ms duration, which is under
        // 30 s. Forward therefore seeks to 2_700_000 - 10 = 2_699_990.
        FixedPlayer fixed = new FixedPlayer(2_690_000);
        ActivityController<EpisodePlayerActivity> controller = playerWith(fixed);
        controller.get().image_forward.performClick();
        assertEquals(2_699_990, fixed.seekedTo);
        controller.pause().stop().destroy();
    }

    /** Next saves the position under the episode left, replacing that title's older entries, newest first. */
    @Test
    public void nextSavesThePositionOfTheEpisodeLeftInPlaceOfItsOlderEntries() {
        List<PositionModel> old = new ArrayList<>();
        // Three stored entries, "The Return" twice and "Cliffs" once, all at 5000 ms.
        for (String name : new String[]{"The Return", "Cliffs", "The Return"}) {
            PositionModel model = new PositionModel();
            model.setName(name);
            model.setPosition(5000);
            old.add(model);
        }
        prefs.setSharedPreferencePositionModel(old);
        ActivityController<EpisodePlayerActivity> controller = playerWith(new FixedPlayer(1_000_000));
        // Next leaves "The Return", the first episode of EPISODES, at 1_000_000 ms. Both older
        // "The Return" entries are dropped and the new one goes first, so 2 entries remain, with
        // "Cliffs" second.
        controller.get().image_next.performClick();
        List<PositionModel> saved = prefs.getPositionModel();
        assertEquals(2, saved.size());
        assertEquals("The Return", saved.get(0).getName());
        assertEquals(1_000_000, saved.get(0).getPosition());
        assertEquals("Cliffs", saved.get(1).getName());
        controller.pause().stop().destroy();
    }

    /** Recreated, the player starts; the controls hide 11 s after the last touch, and after coming back the clock and the countdown run again. */
    @Test
    public void controlsAndClockGoOnAfterRecreationAndComingBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodePlayerActivity.class).putExtra("episodes", EPISODES);
        // setup followed by recreate, so controller.get() returns the second activity instance and
        // the checks run against it.
        ActivityController<EpisodePlayerActivity> controller = Robolectric.buildActivity(EpisodePlayerActivity.class, intent).setup().recreate();
        EpisodePlayerActivity player = controller.get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 4 s pass before the touches and 8 s after them. That is 12 s from start but under 11 s
        // from the last touch, so fullScreen must still be false.
        looper.idleFor(Duration.ofSeconds(4));
        // A down event at time 0 and point (0, 0); the same event is delivered twice.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        player.onTouchEvent(touch);
        player.onTouchEvent(touch);
        looper.idleFor(Duration.ofSeconds(8));
        assertFalse(player.fullScreen);

        controller.pause().stop().restart().resume();
        ((SimpleExoPlayer) ReflectionHelpers.getField(player, "player")).release();
        // After coming back, the player is swapped for a FixedPlayer at 2_000_000 ms. That is 2000
        // s, shown as 33:20 once the clock ticks. The 12 s with no touch exceed the 11 s
        // countdown, so fullScreen turns true.
        ReflectionHelpers.setField(player, "player", new FixedPlayer(2_000_000));
        looper.idleFor(Duration.ofSeconds(12));
        assertEquals("33:20", player.txt_start_time.getText().toString());
        assertTrue(player.fullScreen);
        controller.pause().stop().destroy();
    }
}
