package com.norlabex.cat.fcd.player.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.players.ExtendExoplayerFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StandIns;

/** Live TV: category grid, channel list and player, zapping, favourites, recents, new layout. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest extends AppTest {

    /**
     * Base of every stream URL the player gets; the stream id and ".ts" are appended, as in LIVE +
     * "101.ts".
     */
    private static final String LIVE = "http://login.portal.example/live/demo/demo123/";

    /** Logs in and loads the portal's categories and streams through ConnectingActivity; returns the next screen. */
    static Intent connect(String mediaType) throws InterruptedException {
        // Sets up Picasso's content provider so the screens built afterwards can load images
        // through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        saveDemoUser("http://login.portal.example");
        // The media_type extra chooses what ConnectingActivity loads; nextStarted then yields the
        // intent it starts once loading is done.
        Activity connecting = Robolectric.buildActivity(ConnectingActivity.class,
                new Intent().putExtra("media_type", mediaType)).setup().get();
        return nextStarted(connecting);
    }

    /**
     * Turns a category id into its index in the loaded live category list, which the screens take
     * as "category_pos"; ids such as 1000 or 3000 sit at indexes that depend on the loaded data,
     * so they are looked up here rather than hard-coded.
     */
    static int categoryPos(int categoryId) {
        for (int i = 0; i < MasterMindsApp.getLiveCategories().size(); i++) {
            if (MasterMindsApp.getLiveCategories().get(i).getCategory_id() == categoryId) return i;
        }
        // Fails the test with the missing id instead of returning a position that would open the
        // wrong category.
        throw new AssertionError("no category " + categoryId);
    }

    public static void awaitPlaying(ExtendExoplayerFragment player, String url) throws InterruptedException {
        // Drops the host so the check matches the form StandIns records; for LIVE + "101.ts" this
        // gives "GET /live/demo/demo123/101.ts".
        String asked = "GET " + url.substring("http://login.portal.example".length());
        for (long end = System.currentTimeMillis() + 20000; !(url.equals(player.url) && StandIns.requests().contains(asked))
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After a timeout, the two asserts show which condition failed; the second prints the
        // whole request log as its message.
        assertEquals(url, player.url);
        assertTrue(StandIns.requests().toString(), StandIns.requests().contains(asked));
    }

    static void chooseFromLongPressMenu(ListView rows, int row, int option) {
        // Calls the long-click listener directly with a null view and the row as both position and
        // id; the listener is expected to show the options dialog read on the next line. The tests
        // use option 0 to add a favourite, 2 to record and 5 to remove from recents.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(option);
        // Runs whatever the chosen option posted, so callers can check its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches "world" in the full screen's search panel (a long press opens it) and picks World News 24, second in News. */
    static void pickWorldNewsFromSearch(Activity screen, EditText search, ListView results) {
        screen.findViewById(R.id.linearTransp).performLongClick();
        search.setText("world");
        // Lets the filter on "world" run before the first result is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(results).performItemClick(0);
        // Position 1 is the result's index within its category, which later zaps start from.
        assertEquals(1, new SharedPreferenceHelper(screen).getSharedPreferenceSelectedChannel().getPosChannel());
    }

    @Test
    public void categoryGridOpensChannelListThatPlaysZapsAndKeepsFavourites() throws Exception {
        Intent toGrid = connect("home_live");
        CategoryLiveActivity categories = Robolectric.buildActivity(CategoryLiveActivity.class, toGrid).setup().get();
        // The grid is clicked at the index of category 1, not at a fixed cell.
        shadowOf((GridView) categories.findViewById(R.id.rvCategoryLive)).performItemClick(categoryPos(1));
        Intent toList = shadowOf(categories).getNextStartedActivity();
        assertEquals(ListChannelLiveActivity.class.getName(), toList.getComponent().getClassName());

        // Cleared before the list is built, so awaitPlaying sees the request this screen makes and
        // not one left by connect.
        StandIns.clearRequests();
        ListChannelLiveActivity list = Robolectric.buildActivity(ListChannelLiveActivity.class, toList).setup().get();
        awaitPlaying(list.playerFragment, LIVE + "101.ts");

        // full screen, then channel up
        list.findViewById(R.id.linearTransp).performClick();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        awaitPlaying(list.playerFragment, LIVE + "102.ts");
        // The zap is also saved to preferences: stream 102 at index 1 of the category.
        SelectedChannel saved = new SharedPreferenceHelper(list).getSharedPreferenceSelectedChannel();
        assertEquals(102, saved.getStream_id());
        assertEquals(1, saved.getPosChannel());

        // a search result keeps its place in the category: the next zap goes round to News One
        pickWorldNewsFromSearch(list, list.searchEditText, list.searchListView);
        StandIns.clearRequests();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        awaitPlaying(list.playerFragment, LIVE + "101.ts");

        // Option 0 on row 0 favourites News One, so the favourites category (3000) then lists that
        // one channel alone.
        chooseFromLongPressMenu((ListView) list.findViewById(R.id.rvChannel), 0, 0);
        ListChannelLiveActivity favourites = Robolectric.buildActivity(ListChannelLiveActivity.class,
                new Intent().putExtra("category_pos", categoryPos(3000))).setup().get();
        assertEquals(1, favourites.channelList.size());
        assertEquals("News One", favourites.channelList.get(0).getName());
    }

    @Test
    public void favouriteChannelPlayerPlaysTheChosenFavourite() throws Exception {
        connect("home_live");
        MasterMindsApp.setChannelFavorite(103, true);
        MasterMindsApp.setChannelFavorite(105, true);
        User user = new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).getSharedPreferenceUser();
        // The favourites list's order is not assumed: position is whichever index holds stream
        // 105, so the player must play 105.
        int position = MasterMindsApp.getFavChannels().get(0).getStream_id() == 105 ? 0 : 1;
        StandIns.clearRequests();
        // as the launcher's favourite row starts it
        LiveChannelPlayActivity player = Robolectric.buildActivity(LiveChannelPlayActivity.class, new Intent()
                .putExtra("user", user).putExtra("position", position)).setup().get();
        awaitPlaying(player.playerFragment, LIVE + "105.ts");
    }

    @Test
    public void removeFromRecentsTakesTheLongPressedRow() throws Exception {
        connect("home_live");
        MasterMindsApp.setChannelSelected(101, true);
        MasterMindsApp.setChannelSelected(103, true);
        // Touch mode is switched on before the screen is built.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ListChannelLiveActivity recents = Robolectric.buildActivity(ListChannelLiveActivity.class,
                new Intent().putExtra("category_pos", categoryPos(1000))).setup().get();
        ListView rows = recents.findViewById(R.id.rvChannel);
        // The two rows are the channels marked as selected above, 101 and 103.
        assertEquals(2, rows.getAdapter().getCount());
        int kept = recents.channelList.get(0).getStream_id();

        // Option 5 on the second row removes that row; the first row's channel must remain.
        chooseFromLongPressMenu(rows, 1, 5);
        assertEquals(1, recents.channelList.size());
        assertEquals(kept, recents.channelList.get(0).getStream_id());

        // worked by touch, no row is highlighted: up in the list then loads no guide
        recents.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        // Runs two seconds of delayed work; the test passes if nothing it posts throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void newLayoutZapsRoundTheListAndNamesTheFavourite() throws Exception {
        connect("home_live");
        StandIns.clearRequests();
        // is_full opens the new layout directly in full screen on category 1.
        LiveChannelNewActivity live = Robolectric.buildActivity(LiveChannelNewActivity.class,
                new Intent().putExtra("category_pos", categoryPos(1)).putExtra("is_full", true)).setup().get();
        awaitPlaying(live.playerFragment, LIVE + "101.ts");
        // In this layout DPAD_DOWN moves on to stream 102 and DPAD_UP goes back to 101.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        awaitPlaying(live.playerFragment, LIVE + "102.ts");
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        awaitPlaying(live.playerFragment, LIVE + "101.ts");

        // the full screen's search panel keeps the result's place in the category: the next zap goes round
        pickWorldNewsFromSearch(live, live.searchEdit, live.searchResultList);
        StandIns.clearRequests();
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        awaitPlaying(live.playerFragment, LIVE + "101.ts");

        chooseFromLongPressMenu((ListView) live.findViewById(R.id.rvChannel), 0, 0);
        // The toast after favouriting starts with the channel's name.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("News One"));

        // out of full screen, the arrow keys reach the locked Adult category: its PIN is asked first
        live.onBackPressed();
        live.categoryList.requestFocus();
        // Selects the row just above Adult, so the DPAD_DOWN that follows would move onto it.
        live.categoryList.setSelection(categoryPos(4) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // The selection stays on the row before Adult while the PIN dialog (with edtPin) is shown.
        assertEquals(categoryPos(4) - 1, live.selectedCategory);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edtPin));
    }
}
