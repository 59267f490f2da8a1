/*
 * Checks catch-up from the category grid to the player's first request. After ConnectingActivity
 * has loaded the live data, the first test walks the categories, channels and archived programmes,
 * then picks a player in the chooser dialog. It checks the path of the started intent against
 * Epg.getUrl, against a real HTTP request, and against the requests the server recorded. The
 * second test takes the player activity through stop and restart and checks that its player field
 * is set again. Screens after the first are opened from the intent the previous screen started,
 * through open.
 */
package com.norlabex.cat.fcd.player.activity.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.StandIns;

/** Catch-up: categories, channels, archived programmes, default player, timeshift URL. */
@RunWith(RobolectricTestRunner.class)
public class CatchupFlowTest extends AppTest {
    /**
     * The port is the one StandIns reports at run time, so request lines can be rebuilt by cutting
     * this prefix off a full URL.
     */
    private static final String HOST = "http://login.portal.example:" + StandIns.httpPort();

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The target is checked before the activity is built, so a wrong navigation fails as a
        // plain comparison rather than as a wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void archivedProgrammeOpensPlayerOnServedTimeshiftUrl() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        User user = saveDemoUser(HOST);
        // The next screen being started is used as the sign that loading has finished; the intent
        // itself is dropped.
        nextStarted(Robolectric.buildActivity(ConnectingActivity.class,
                new Intent().putExtra("media_type", "live")).setup().get());

        // News (101 has an archive) and Sports (103); Kids has no archive channel
        CatchupCategoryActivity categories = Robolectric.buildActivity(CatchupCategoryActivity.class).setup().get();
        GridView grid = categories.findViewById(R.id.rvCategoryCatchup);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent toList = shadowOf(categories).getNextStartedActivity();
        // The default 0 is returned only when the extra is missing, so this also proves the extra
        // was set.
        assertEquals(1, toList.getIntExtra("category_id", 0));

        CatchupListChannelActivity list = open(CatchupListChannelActivity.class, toList);
        shadowOf((GridView) list.findViewById(R.id.rvChannelCatchup)).performItemClick(0);
        CatchupChannelActivity channel = open(CatchupChannelActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("News One", channel.channelName.getText().toString());
        // The result of await is not checked; if the adapter never comes, getCount on the next
        // line throws NullPointerException.
        await(() -> channel.epgAdapter != null);
        int count = channel.epgAdapter.getCount();
        assertTrue(count > 1);
        // newest first
        assertTrue(channel.epgAdapter.getItem(0).getStart().compareTo(channel.epgAdapter.getItem(count - 1).getStart()) > 0);

        // A programme click shows a chooser, and entry 0 starts the player straight away with a
        // "path" extra.
        shadowOf(channel.epgList).performItemClick(0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent play = shadowOf(channel).getNextStartedActivity();
        String path = play.getStringExtra("path");
        assertEquals(((Epg) channel.epgAdapter.getItem(0)).getUrl(user, channel.channel), path);
        // The middle segments of the path are not checked; only the host, credentials prefix and
        // channel file name are.
        assertTrue(path, path.startsWith(HOST + "/timeshift/demo/demo123/") && path.endsWith("/101.ts"));
        // A real connection confirms the server answers this exact path.
        assertEquals(200, ((HttpURLConnection) new URL(path).openConnection()).getResponseCode());

        // Cleared first, so only requests made by the player below are counted.
        StandIns.clearRequests();
        open(PlayerCatchupExoActivity.class, play);
        String asked = "GET " + path.substring(HOST.length());
        // The looper is idled for up to 20 s because the player's request is made from work posted
        // back through it; the assertion message lists every request seen.
        for (long end = System.currentTimeMillis() + 20000; !StandIns.requests().contains(asked) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(StandIns.requests().toString(), StandIns.requests().contains(asked));
    }

    /** Back from another app, the player released on stop is built again. */
    @Test
    public void playerComesBackAfterTheScreenWasLeft() {
        ActivityController<PlayerCatchupExoActivity> controller = Robolectric.buildActivity(PlayerCatchupExoActivity.class,
                new Intent().putExtra("path", HOST + "/timeshift/demo/demo123/101.ts")).setup();
        // The same steps the system takes when the user leaves for another app and comes back.
        controller.pause().stop().restart().resume();
        assertNotNull(controller.get().player);
        // The lifecycle is ended so this activity does not outlive the test.
        controller.pause().stop().destroy();
    }
}
