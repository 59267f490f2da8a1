/*
 * Tests the live TV guide against a downloaded XMLTV file. connectingTo saves the demo user and
 * starts ConnectingActivity with a media type. runEpgService then runs the EpgDownloadService that
 * the activity asked for on the test thread, and programmes reads the stored rows back from Realm.
 * The tests then open CategoryLiveActivity or LiveEpgActivity, with grid positions found by
 * categoryPos. They check the programme shown and the URL played, touch and key handling, receiver
 * registration, clock labels, and the refresh button. The connecting step must come first in tests
 * that call categoryPos, since it reads the loaded live categories.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.EPG;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.EPGModel;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.services.EpgDownloadService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StandIns;

/** TV guide: XMLTV download into the store, the guide on a category, refresh from the grid. */
@RunWith(RobolectricTestRunner.class)
public class LiveEpgTest extends AppTest {

    private static Activity connectingTo(String mediaType) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Saved first, so the user is in preferences when ConnectingActivity is created.
        saveDemoUser("http://login.portal.example");
        return Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("media_type", mediaType)).setup().get();
    }

    /** Runs the download service the way ConnectingActivity started it. */
    private static void runEpgService(Activity starter) {
        // Robolectric records a started service without running it, so it is built here and
        // onHandleIntent is called on the test thread, followed by onDestroy as after a normal
        // finish.
        Intent started = shadowOf(starter).getNextStartedService();
        assertEquals(EpgDownloadService.class.getName(), started.getComponent().getClassName());
        EpgDownloadService service = Robolectric.buildService(EpgDownloadService.class, started).create().get();
        service.onHandleIntent(started);
        service.onDestroy();
    }

    private static List<EPGModel> programmes(String channel) {
        // For example, "newsone.us" gives every stored programme of News One, in no guaranteed
        // order.
        return MasterMindsApp.realm.where(EPGModel.class).equalTo("epg_channel_id", channel).findAll();
    }

    /**
     * Maps a category id to its position in the loaded list, so tests do not depend on the list's
     * order; an id not present fails the test.
     */
    private static int categoryPos(int categoryId) {
        for (int i = 0; i < MasterMindsApp.getLiveCategories().size(); i++) {
            if (MasterMindsApp.getLiveCategories().get(i).getCategory_id() == categoryId) return i;
        }
        throw new AssertionError("no category " + categoryId);
    }

    @Test
    public void downloadedGuideShowsAndPlaysTheFirstChannelOfTheCategory() throws Exception {
        Activity connecting = connectingTo("epg");
        Intent toGrid = nextStarted(connecting);
        runEpgService(connecting);

        // News One repeats 60 + 30 + 30 minutes from 24 h back; the window keeps 3 h back to 12 h ahead
        List<EPGModel> newsOne = programmes("newsone.us");
        // One cycle is 60 + 30 + 30 = 120 minutes, three programmes. The 15 h window holds 7.5
        // cycles, about 22 programmes, so 18 leaves room for programmes cut at the edges.
        assertTrue(newsOne.size() >= 18);
        assertTrue(newsOne.stream().anyMatch(p -> "Business Today".equals(p.getProgramme_title())));
        // The date is formatted in the default zone, so it matches the date written after a
        // successful download that same day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new SharedPreferenceHelper(connecting).getSharedPreferenceLastEpgDate());
        // World News 24 is off the air every other hour: fillers close the gaps, so its guide runs on
        List<EPGModel> worldNews = new ArrayList<>(programmes("worldnews24.uk"));
        worldNews.sort(Comparator.comparingLong(EPGModel::getStart_time));
        assertTrue(worldNews.stream().anyMatch(p -> "No Programme Found.".equals(p.getProgramme_title())));
        // Sorted by start, each programme must end exactly where the next starts; a gap left
        // unfilled would fail here.
        for (int i = 1; i < worldNews.size(); i++) assertEquals(worldNews.get(i - 1).getEnd_time(), worldNews.get(i).getStart_time());

        CategoryLiveActivity categories = Robolectric.buildActivity(CategoryLiveActivity.class, toGrid).setup().get();
        shadowOf((GridView) categories.findViewById(R.id.rvCategoryLive)).performItemClick(categoryPos(1));
        Intent toGuide = shadowOf(categories).getNextStartedActivity();
        assertEquals(LiveEpgActivity.class.getName(), toGuide.getComponent().getClassName());

        StandIns.clearRequests();
        LiveEpgActivity guide = Robolectric.buildActivity(LiveEpgActivity.class, toGuide).setup().get();
        long now = System.currentTimeMillis();
        // The programme whose interval contains now; get() throws if the guide has none for this
        // moment.
        EPGModel onAir = newsOne.stream().filter(p -> p.getStart_time() <= now && now < p.getEnd_time()).findFirst().get();
        assertEquals(onAir.getProgramme_title(), ((TextView) guide.findViewById(R.id.epg_current_programme_name)).getText().toString());
        String url = "http://login.portal.example/live/demo/demo123/101.ts";
        for (long end = System.currentTimeMillis() + 20000; !StandIns.requests().contains("GET /live/demo/demo123/101.ts")
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The URL is checked only after the request has reached the server, so the fragment has
        // had time to start.
        assertEquals(url, guide.exoPlayerFragment.url);
        assertTrue(StandIns.requests().toString(), StandIns.requests().contains("GET /live/demo/demo123/101.ts"));

        // a click on the programme playing goes full screen
        EPG grid = guide.findViewById(R.id.epg_mobile);
        int channelWidth = grid.getResources().getDimensionPixelSize(R.dimen.epg_grid_channel_layout_width);
        // The programme area spans the grid width minus the channel column, for 7200000 ms (2 h),
        // and now % 1800000 is the time since the last half hour. For example, with width 960 and
        // column 200, ten minutes past gives 200 + 760 × 600000 / 7200000 + 1 ≈ 264 px.
        float x = channelWidth + (grid.getWidth() - channelWidth) * (now % 1800000L) / 7200000f + 1;
        // 28 dp plus 5 px below the grid's top, which is where the first channel row is hit.
        float y = 28 * grid.getResources().getDisplayMetrics().density + 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point count as a tap, not a scroll.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(guide.fullScreen);

        // channel up in full screen: the banner lists World News 24's programmes, not News One's
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        // Titles are stored Base64-encoded and decoded through the adapter; either title is
        // accepted because World News 24 may be off the air now.
        String banner = guide.epgAdapter.decode64String(((Epg) guide.channelListView.getAdapter().getItem(0)).getTitle());
        assertTrue(banner, banner.equals("News Hour") || banner.equals("No Programme Found."));
    }

    @Test
    public void guideOfAllChannelsWithNoChannelPlayedYetStartsAtTheFirstByName() throws Exception {
        nextStarted(connectingTo("home_live"));
        ActivityController<LiveEpgActivity> controller = Robolectric.buildActivity(LiveEpgActivity.class, new Intent()
                .putExtra("category_pos", categoryPos(2000)).putExtra("channel_pos", -1)).setup();
        LiveEpgActivity guide = controller.get();
        // With channel_pos -1, no channel has been played yet, and the first channel by name
        // plays.
        assertEquals("http://login.portal.example/live/demo/demo123/105.ts", guide.exoPlayerFragment.url);

        // refresh tapped twice, then the guide closed: its download receiver was there once and is let go
        Intent downloaded = new Intent("com.norlabex.cat.fcd.player.epg_downloaded");
        guide.refreshButton.performClick();
        guide.refreshButton.performClick();
        // Counts receivers on the application for that action: the second click must not register
        // another one.
        assertEquals(1, shadowOf(guide.getApplication()).getReceiversForIntent(downloaded).size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(guide.getApplication()).getReceiversForIntent(downloaded).isEmpty());
    }

    @Test
    public void tvGuideLabelsFollowTheTwentyFourHourSettingAndItsClockStopsWhenClosed() throws Exception {
        nextStarted(connectingTo("home_live"));
        Application app = RuntimeEnvironment.getApplication();
        // TV mode and the 24-hour setting together decide the label format the guide uses.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 14:xx, so 12- and 24-hour labels differ
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // The default zone is JVM-wide, so it is restored even on failure to keep other tests
        // unaffected.
        try {
            ActivityController<LiveEpgActivity> controller = Robolectric.buildActivity(LiveEpgActivity.class,
                    new Intent().putExtra("category_pos", categoryPos(2000))).setup();
            // With the 24-hour setting the current slot reads "14:00"; a 12-hour label for the
            // same slot would differ.
            assertEquals("14:00", ((TextView) controller.get().findViewById(R.id.text1)).getText().toString());
            // the now line moves each second while shown, and no more once the guide is closed
            View nowLine = controller.get().findViewById(R.id.current_time_view);
            controller.pause().stop().destroy();
            // The test relies on each tick replacing the params object; the same object after
            // three seconds of looper time shows the clock stopped on destroy.
            Object params = nowLine.getLayoutParams();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertSame(params, nowLine.getLayoutParams());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refreshOfTheGuideGridStartsTheDownload() {
        // No connecting step runs first; with "is_live" false, the grid's refresh button alone
        // must start EpgDownloadService.
        CategoryLiveActivity categories = Robolectric.buildActivity(CategoryLiveActivity.class,
                new Intent().putExtra("is_live", false)).setup().get();
        categories.findViewById(R.id.btn_refresh).performClick();
        assertEquals(EpgDownloadService.class.getName(), shadowOf(categories).getNextStartedService().getComponent().getClassName());
    }
}
