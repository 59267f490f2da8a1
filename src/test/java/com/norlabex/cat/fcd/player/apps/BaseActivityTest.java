/*
 * Checks how ConnectingActivity fills the app's store, read back through MasterMindsApp, with
 * live, movie and series data, and which screen it opens next. savedUser empties the Realm store
 * and saves a logged-in user in shared preferences before each test. connect starts
 * ConnectingActivity for one media type and returns the intent it starts next. ids turns any of
 * the three category lists into its ids, so a whole order can be compared in one assertion.
 */
package com.norlabex.cat.fcd.player.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeNewActivity;
import com.norlabex.cat.fcd.player.activity.movie.MovieCategoriesActivity;
import com.norlabex.cat.fcd.player.activity.settings.ParentalCategoryActivity;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.VodCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.StandIns;

/** BaseActivity's loading into the store, through ConnectingActivity, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTest {
    /**
     * Shared between the setup and the reload test, which writes favourites and the last live date
     * through it.
     */
    private SharedPreferenceHelper prefs;

    /** An empty store and the user saved as MultiDnsActivity saves it after a login. */
    @Before
    public void savedUser() {
        // Deleting everything means the category and channel counts below are not affected by what
        // another test stored.
        MasterMindsApp.realm.executeTransaction(realm -> realm.deleteAll());
        User user = new User();
        user.setHost_url("http://login.portal.example");
        user.setUsername("demo");
        user.setPassword("demo123");
        prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setSharedPreferenceUser(user);
        // The live, movie and series user ids are all set from the same user.
        prefs.setSharedPreferenceUserID(user.getUserId());
        prefs.setSharedPreferenceUserVodId(user.getUserId());
        prefs.setSharedPreferenceUserSeriesId(user.getUserId());
    }

    /** Starts ConnectingActivity for the media type; returns the screen it moves on to. */
    private static Intent connect(String mediaType) throws InterruptedException {
        // setup() runs the activity's create, start and resume, so loading begins here;
        // nextStarted then yields the intent the activity started once loading ended.
        return nextStarted(Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("media_type", mediaType)).setup().get());
    }

    /**
     * Each element is read by its runtime type: LiveCategory, then VodCategory, and anything else
     * is cast to SeriesCategory. An element of another type throws ClassCastException, and an
     * empty list gives an empty list.
     */
    private static List<Integer> ids(List<?> categories) {
        List<Integer> ids = new ArrayList<>();
        for (Object c : categories) {
            ids.add(c instanceof LiveCategory ? ((LiveCategory) c).getCategory_id()
                    : c instanceof VodCategory ? ((VodCategory) c).getCategory_id() : ((SeriesCategory) c).getCategory_id());
        }
        return ids;
    }

    @Test
    public void serverLoadFillsLiveVodAndSeriesThenOpensHome() throws Exception {
        assertEquals(HomeNewActivity.class.getName(), connect("server").getComponent().getClassName());
        // The three pseudo-category ids come first, followed by the portal's own categories in the
        // portal's order.
        assertEquals(Arrays.asList(1000, 2000, 3000, 1, 2, 3, 4), ids(MasterMindsApp.getLiveCategories()));
        assertEquals(Arrays.asList(1000, 2000, 3000, 10, 11), ids(MasterMindsApp.getVodCategories()));
        assertEquals(Arrays.asList(1000, 2000, 3000, 20, 21), ids(MasterMindsApp.getSeriesCategories()));
        assertEquals(6, MasterMindsApp.getLiveChannels().size());
        assertEquals(3, MasterMindsApp.getMovies().size());
        assertEquals(2, MasterMindsApp.getSeries().size());
    }

    @Test
    public void reloadKeepsHiddenCategoriesRecentChannelsAndSavedFavourites() throws Exception {
        assertNotNull(connect("live"));
        // hide Sports (position 4 after the three pseudo-categories) on the parental screen
        ParentalCategoryActivity parental = Robolectric.buildActivity(ParentalCategoryActivity.class,
                new Intent().putExtra("mode", "live")).setup().get();
        GridView grid = parental.findViewById(R.id.rvCategory);
        // Positions 0 to 3 hold ids 1000, 2000, 3000 and 1, so position 4 is category 2, the one
        // missing from the list after the reload.
        grid.performItemClick(null, 4, 4);
        // Marking stream 101 as selected makes it the one recent channel checked after the reload.
        MasterMindsApp.setChannelSelected(101, true);
        // Favourites are saved by channel name; after the reload the name resolves to stream 104.
        prefs.setSharedPreferenceLiveFavorite(Collections.singletonList("Goal TV"));
        // With the last live date emptied, the second connect reloads live data instead of reusing
        // the store, so this test checks what survives a reload.
        prefs.setSharedPreferenceLastLiveDate("");

        assertNotNull(connect("live"));
        assertEquals(Arrays.asList(1000, 2000, 3000, 1, 3, 4), ids(MasterMindsApp.getLiveCategories()));
        assertEquals(104, MasterMindsApp.getFavChannels().get(0).getStream_id());
        List<Channel> recent = MasterMindsApp.getRecentChannels();
        assertEquals(1, recent.size());
        assertEquals(101, recent.get(0).getStream_id());
    }

    @Test
    public void secondLoadTheSameDayUsesTheStore() throws Exception {
        connect("movie");
        // Requests from the first load are cleared, so anything recorded later comes from the
        // second connect.
        StandIns.clearRequests();
        assertEquals(MovieCategoriesActivity.class.getName(), connect("movie").getComponent().getClassName());
        // The recorded requests are the failure message, which shows any unexpected fetch.
        assertTrue(StandIns.requests().toString(), StandIns.requests().isEmpty());
        assertFalse(MasterMindsApp.getMovies().isEmpty());
    }
}
