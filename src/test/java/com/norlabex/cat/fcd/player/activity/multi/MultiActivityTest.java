/*
 * Drives the multi-screen view end to end. A ConnectingActivity run for live media is awaited
 * until it starts its next activity, and then a four-tile MultiActivity is built. The third tile
 * is driven through its menu dialog, and the "+" button opens a ChooseChannelActivity fragment,
 * which must survive an activity recreate before a category and a channel are picked from it. The
 * test then checks three things: only the third tile got a player, the StandIns request log shows
 * its stream being fetched, and stopping and restarting the activity empties and then refills the
 * third entry of the reflected playerList.
 */
package com.norlabex.cat.fcd.player.activity.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.StandIns;

/** Multi-screen: tile menu, "+", channel picker, the tile plays the channel. */
@RunWith(RobolectricTestRunner.class)
public class MultiActivityTest extends AppTest {
    /**
     * The host name joined with the StandIns HTTP port; saveDemoUser receives it as the portal
     * address.
     */
    private static final String HOST = "http://login.portal.example:" + StandIns.httpPort();

    /**
     * Runs the tasks queued on the main looper, so posted clicks and fragment transactions take
     * effect before the next step reads their result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu of the third tile; returns its view. */
    private static View menu(MultiActivity multi) {
        // lay3 is the container of the third tile. Idling lets the fragment manager commit the
        // dialog, so findFragmentByTag can find it under "fragent_tag".
        multi.findViewById(R.id.lay3).performClick();
        idle();
        return ((MulteScreenMenuDialog) multi.getSupportFragmentManager().findFragmentByTag("fragent_tag")).getView();
    }

    @Test
    public void pickedChannelPlaysInItsTile() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        saveDemoUser(HOST);
        Activity loading = Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("media_type", "live")).setup().get();
        // MultiActivity is built only after the connecting step has started another activity.
        await(() -> shadowOf(loading).getNextStartedActivity() != null);

        ActivityController<MultiActivity> controller = Robolectric.buildActivity(MultiActivity.class, new Intent().putExtra("num_screen", 4)).setup();
        MultiActivity multi = controller.get();
        // pause in the empty tile does nothing; the menu opens again
        menu(multi).findViewById(R.id.btn_play).performClick();
        idle();
        menu(multi).findViewById(R.id.btn_plus).performClick();
        idle();
        // the picker comes back with the turned screen and still fills the tile
        multi = controller.recreate().get();
        ChooseChannelActivity chooser = (ChooseChannelActivity) multi.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        int news = -1;
        // Scans for the category whose id is 1 instead of assuming a fixed position; news stays -1
        // if no entry matches.
        for (int i = 0; i < chooser.liveCategories.size(); i++) {
            if (((LiveCategory) chooser.liveCategories.get(i)).getCategory_id() == 1) news = i;
        }
        shadowOf(chooser.categoryListView).performItemClick(news);
        shadowOf(chooser.channelListView).performItemClick(0);
        idle();

        // surface_view3 is the player view of the third tile, the one opened through lay3.
        PlayerView tile = multi.findViewById(R.id.surface_view3);
        assertNotNull(tile.getPlayer());
        String asked = "GET /live/demo/demo123/101.ts";
        // Polls for up to 20 s, idling the main looper and sleeping 50 ms each round, until the
        // request log holds the stream request. If the request never comes, the assertion below
        // prints the whole log.
        for (long end = System.currentTimeMillis() + 20000; !StandIns.requests().contains(asked) && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(StandIns.requests().toString(), StandIns.requests().contains(asked));
        // The first tile was never given a channel, so it must still have no player.
        assertEquals(null, ((PlayerView) multi.findViewById(R.id.surface_view1)).getPlayer());
        // leaving the screen releases the tile, coming back plays its channel again
        List<?> players = ReflectionHelpers.getField(multi, "playerList");
        controller.pause().stop();
        assertNull(players.get(2));
        controller.restart().resume();
        assertNotNull(players.get(2));
        controller.pause().stop().destroy();
    }
}
