/*
 * Runs the vol2 screens end to end: the customer code on TV_MainActivity, the portal list in
 * DnsActivity, login, loading in Connecting, HomeActivity in several modes, and
 * LivePlayerActivity. setUp registers Picasso and grants storage before each test. open checks
 * that an intent targets the expected class, builds that screen and records its controller in
 * opened, so closeScreens can pause, stop and destroy every screen afterwards. customerAndPortals
 * and login are the shared first steps that most tests chain before loading. The remaining tests
 * cover the update download, hiding a category, a refused password, saved logins per portal and
 * the player overlay.
 */
package tv.vol2.fatcattv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.norlabex.cat.fcd.player.model.UserModel;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StandIns;
import tv.vol2.fatcattv.activity.Connecting;
import tv.vol2.fatcattv.activity.DnsActivity;
import tv.vol2.fatcattv.activity.HomeActivity;
import tv.vol2.fatcattv.activity.LivePlayerActivity;
import tv.vol2.fatcattv.adapter.EpisodeAdapter;
import tv.vol2.fatcattv.dialog.UpdateDlg;
import tv.vol2.fatcattv.fragment.LiveFragment;
import tv.vol2.fatcattv.fragment.settings.HideMenuOptionFragment;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.EPGChannel;
import tv.vol2.fatcattv.utils.Utils;

/** The second start against the stand-ins: customer code, portal login, loading, home, live player. */
@RunWith(RobolectricTestRunner.class)
public class TV_MainActivityTest extends AppTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Storage is granted so that flows needing it do not stop on a request; the update test
        // denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Static so that the static open can record into it; it is cleared after each test, so one
     * test's screens are never closed twice.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checking the class first fails clearly if the flow went to another screen; a null intent
        // throws NullPointerException here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Closes the screens, which releases their players. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Pause, stop and destroy follow the lifecycle order a real screen goes through when
            // it closes.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Customer code, then the splash: with no user yet it goes on to the portal list. */
    private static DnsActivity customerAndPortals() {
        TV_MainActivity main = Robolectric.buildActivity(TV_MainActivity.class).setup().get();
        main.customerInput.setText("DemoCustomer");
        // The dialog's fields are driven directly, and OK saves the customer code.
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        assertEquals("DemoCustomer", main.preferenceHelper.getSharedPreferenceCUSTOMER());
        // Advancing the main looper clock by three seconds lets the splash's delayed step run and
        // start the portal list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return open(DnsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Logs in on the first portal through its dialog; returns that dialog. */
    private static AlertDialog login(DnsActivity dns, String user, String password) {
        // Clicking the first portal opens its login dialog, which owns the user and password
        // fields filled next.
        shadowOf((GridView) dns.findViewById(R.id.gridView)).performItemClick(0);
        dns.userField.setText(user);
        dns.passField.setText(password);
        dns.loginDialog.findViewById(R.id.btnOk).performClick();
        return dns.loginDialog;
    }

    @Test
    public void customerLoginLoadingLiveAndMovieHome() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to GMT+02:00, so the offset computed at login is 2 × 3600 × 1000
        // = 7200000 ms; finally restores it so other tests keep the real zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            DnsActivity dns = customerAndPortals();
            GridView portals = dns.findViewById(R.id.gridView);
            assertEquals(2, portals.getAdapter().getCount());
            assertEquals("Main portal", ((UserModel) portals.getAdapter().getItem(0)).getName());

            login(dns, "demo", "demo123");
            Intent loading = nextStarted(dns);
            SharedPreferenceHelper prefs = dns.preferenceHelper;
            assertEquals("demo", prefs.getSharedPreferenceUser().getUsername());
            // the portal's clock is UTC, this device's UTC+2
            assertEquals(2 * 3600 * 1000L, MasterMindsApp.SEVER_OFFSET);
            assertEquals(Long.valueOf(2 * 3600 * 1000L), prefs.getSharedPreferenceUser().getOffset());

            Intent home = nextStarted(open(Connecting.class, loading));
            // After loading, the new-connection flag is set and seven live categories are saved.
            assertTrue(prefs.getSharedPreferenceIsNewConnected());
            assertEquals(7, prefs.getSharedPreferenceLiveCategory().size());

            // Earlier requests are cleared so that waitFor sees only the preview stream requested
            // by this screen.
            StandIns.clearRequests();
            HomeActivity live = open(HomeActivity.class, home);
            waitFor(() -> StandIns.requests().contains("GET /live/demo/demo123/101.ts"));
            // the preview's player, released when the screen pauses, is built again when it comes back
            opened.get(opened.size() - 1).pause().resume();
            assertNotNull(((LiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).previewFragment.player);

            // Mode 1 shows the movie grid, which holds three entries.
            HomeActivity movies = open(HomeActivity.class, new Intent(dns, HomeActivity.class).putExtra("mode", 1));
            assertEquals(3, ((GridView) movies.findViewById(R.id.grid_vod)).getAdapter().getCount());

            // the seasons' episodes in one grid, each under its own title
            GridView series = open(HomeActivity.class, new Intent(dns, HomeActivity.class).putExtra("mode", 2)).findViewById(R.id.grid_vod);
            assertEquals("Harbour Lights", Connecting.series.get(0).getName());
            // Clicking the first series replaces the grid's adapter with an EpisodeAdapter; the
            // wait is for that swap.
            shadowOf(series).performItemClick(0);
            waitFor(() -> series.getAdapter() instanceof EpisodeAdapter);
            assertEquals("Harbour Lights - S02E01 - Storm Warning", ((TextView) series.getAdapter().getView(2, null, series).findViewById(R.id.txt_name)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A newer version in the configuration offers the update; "update now" downloads the APK and asks to install it.
     * Storage was refused before: after the rationale the request goes on, and the offer comes once it is granted.
     */
    @Test
    public void newerVersionDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // the update is saved in /mnt/sdcard/Download, the shared storage of a device
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage is denied with a rationale pending, so the app first explains and then requests
        // storage before offering the update.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        TV_MainActivity main = Robolectric.buildActivity(TV_MainActivity.class).setup().get();
        // This customer code's configuration carries a newer version, according to the test's
        // description.
        main.customerInput.setText("ACME");
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first started intent is the storage request, answered as granted.
        answerPermissionRequest(nextStarted(main), true);
        // Idling lets the update dialog appear once the grant has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDlg);
        update.findViewById(R.id.dlg_update_now_btn).performClick();
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        String apk = main.getString(R.string.app_name) + ".apk";
        // The install data is a content URI whose authority and path name the APK in the Download
        // folder under the "external" root.
        assertEquals("com.norlabex.cat.fcd.player.provider/external/Download/" + apk, install.getData().getAuthority() + install.getData().getPath());
        assertTrue(StandIns.requests().contains("GET /apk/update.apk"));
        // A non-empty file shows that the download actually wrote bytes to shared storage.
        assertTrue(new File("/mnt/sdcard/Download", apk).length() > 0);
    }

    /** A category unticked in the settings page (mode 6) is saved as hidden, and the live page leaves its channels out. */
    @Test
    public void hiddenCategoryLeavesTheLivePage() throws Exception {
        DnsActivity dns = customerAndPortals();
        login(dns, "demo", "demo123");
        nextStarted(open(Connecting.class, nextStarted(dns)));
        HomeActivity settings = open(HomeActivity.class, new Intent(dns, HomeActivity.class).putExtra("mode", 6));
        HideMenuOptionFragment hide = (HideMenuOptionFragment) settings.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Idling lets the fragment fill its category grid before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hide.categoryGrid.getChildAt(0).isSelected());
        assertEquals("Sports", hide.categoryNames[1]);
        // The first category starts ticked; clicking index 1 unticks Sports and saves its id as
        // the only hidden category.
        hide.categoryGrid.getChildAt(1).performClick();
        assertEquals(Collections.singletonList(hide.categoryIds[1]), dns.preferenceHelper.getSharedPreferenceInvisibleLiveCategory());

        HomeActivity live = open(HomeActivity.class, new Intent(dns, HomeActivity.class).putExtra("mode", 0));
        LiveFragment channels = (LiveFragment) live.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(4, channels.channels.size());
        // Four channels remain, and none of them belongs to the hidden category.
        for (EPGChannel channel : channels.channels) assertNotEquals(hide.categoryIds[1], channel.getCategory_id());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheDialogShownAgain() throws Exception {
        DnsActivity dns = customerAndPortals();
        AlertDialog first = login(dns, "demo", "wrong");
        // A refused login replaces loginDialog with a new dialog, so the wait is for the reference
        // to change.
        waitFor(() -> dns.loginDialog != first);
        assertTrue(dns.loginDialog.isShowing());
        assertEquals(dns.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        // No user is saved after the refusal.
        assertNull(dns.preferenceHelper.getSharedPreferenceUser());
    }

    @Test
    public void savedLoginsFollowThePortals() {
        DnsActivity first = customerAndPortals();
        List<UserInfoModel> saved = new ArrayList<>();
        // Four saved logins, with index i holding user i; only the entries at portal positions are
        // used by the screen below.
        for (int i = 0; i < 4; i++) {
            UserInfoModel login = new UserInfoModel();
            login.setUsername("user" + i);
            login.setPassword("pass" + i);
            saved.add(login);
        }
        first.preferenceHelper.setSharedPreferenceUserInfoModel(saved);

        // A new DnsActivity reads the logins saved through the first screen's helper.
        DnsActivity dns = Robolectric.buildActivity(DnsActivity.class).setup().get();
        // the last portal's saved login is offered for editing
        GridView portals = dns.findViewById(R.id.gridView);
        // The listener is called directly with a null view; true means the long click was handled,
        // and it fills the fields from saved entry 1, the entry at portal position 1.
        assertTrue(portals.getOnItemLongClickListener().onItemLongClick(portals, null, 1, 1));
        assertEquals("user1", dns.userField.getText().toString());
        assertEquals("pass1", dns.passField.getText().toString());
    }

    @Test
    public void livePlayerOverlayShowsTheProgrammeAndPlaysTheArchive() throws Exception {
        DnsActivity dns = customerAndPortals();
        login(dns, "demo", "demo123");
        nextStarted(open(Connecting.class, nextStarted(dns)));
        Intent play = new Intent(dns, LivePlayerActivity.class).putExtra("channel", Connecting.liveChannels.get(0));
        LivePlayerActivity player = open(LivePlayerActivity.class, play);
        // epgIndex becomes 0 or more once the player has located the current programme in the
        // loaded EPG.
        waitFor(() -> player.epgIndex >= 0);

        player.showInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(player.infoDlgFragment.getView());
        TextView time = player.infoDlgFragment.getView().findViewById(R.id.txt_program_time);
        String start = player.epgList.get(player.epgIndex).getStart_timestamp();
        String stop = player.epgList.get(player.epgIndex).getStop_timestamp();
        // The timestamps are strings in seconds and are multiplied by 1000 for formatTime, so "60"
        // becomes 60000 ms.
        assertEquals(Utils.formatTime(Long.parseLong(start) * 1000, true) + " - " + Utils.formatTime(Long.parseLong(stop) * 1000, true),
                time.getText().toString());

        StandIns.clearRequests();
        // The shown fragment is kept so the test can check that the previous-programme button
        // replaces it with a new one.
        Object shown = player.infoDlgFragment;
        player.infoDlgFragment.getView().findViewById(R.id.image_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, player.infoDlgFragment);
        // Going back to an earlier programme plays it from the archive, so a timeshift path is
        // requested.
        waitFor(() -> StandIns.requests().toString().contains("/timeshift/demo/demo123/"));
    }
}
