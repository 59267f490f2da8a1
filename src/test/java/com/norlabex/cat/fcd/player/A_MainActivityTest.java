/*
 * Robolectric tests of the first start, run from the launcher activity. A code is typed into
 * A_MainActivity's customer dialog, the update offer is taken or refused, and a portal is picked
 * and logged into in MultiDnsActivity. ConnectingActivity then loads the lists, and HomeActivity
 * opens the sections. Each screen is reached by following the intent the previous one started, and
 * open first checks that the intent names the expected class. Saved state is read back through
 * SharedPreferenceHelper and MasterMindsApp's static lists, and the request log from
 * StandIns.requests() is checked for the calls the app made.
 */
package com.norlabex.cat.fcd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.activity.MultiDnsActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.movie.MovieCategoriesActivity;
import com.norlabex.cat.fcd.player.activity.series.SeriesCategoriesActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.dlg.UpdateDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandIns;

/** The start from the launcher screen against the stand-ins: customer code, portal login, loading, home. */
@RunWith(RobolectricTestRunner.class)
public class A_MainActivityTest extends AppTest {

    @Before
    public void setUp() {
        // Registers Picasso's content provider, which Picasso uses to get its context. Activities
        // that load images can then use Picasso without a crash.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Grants location and storage up front, so no permission request breaks into the normal
        // flow. The refusal test denies storage again on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails on a wrong next screen before building it, rather than launching the expected
        // activity with another activity's intent. setup() then runs the activity through create,
        // start and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static A_MainActivity typeCustomer(String code) {
        A_MainActivity main = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        // The customer dialog must already be showing when the activity comes up, with no code
        // saved yet.
        assertTrue(main.customerDialog.isShowing());
        main.customerInput.setText(code);
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        return main;
    }

    /** A newer version in the configuration offers the update; "update now" downloads the APK and asks to install it. */
    @Test
    public void newerVersionDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // as on a device, the public Download folder lies in the shared storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        A_MainActivity main = typeCustomer("ACME");
        // Runs the posted work, including the configuration reply that brings up the update
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDlg);
        update.findViewById(R.id.dlg_update_now_btn).performClick();
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent's content URI has to be the app's file provider with the path
        // external/Download/ followed by the app name and ".apk". For example, an app name of "X"
        // gives ".../external/Download/X.apk".
        assertEquals("com.norlabex.cat.fcd.player.provider/external/Download/" + main.getString(R.string.app_name) + ".apk",
                install.getData().getAuthority() + install.getData().getPath());
        // Confirms that the APK was actually fetched, not only that the intent was built.
        assertTrue(StandIns.requests().contains("GET /apk/update.apk"));
    }

    /** Storage refused for the update (after the rationale, the request goes on): the start goes on to the login. */
    @Test
    public void refusedStorageForTheUpdateGoesOnToTheLogin() throws Exception {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage is denied, and the system is set to show the rationale, so the activity takes
        // the path that explains and then asks again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        A_MainActivity main = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        // Feeds a refusal for request code 1 before the code is typed, as if the launch-time
        // request had already been answered no.
        main.onRequestPermissionsResult(1, new String[] {storage}, new int[] {PackageManager.PERMISSION_DENIED});
        main.customerInput.setText("ACME");
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        // The next started intent is the permission request. It is answered with a refusal, and
        // the flow must still go on.
        answerPermissionRequest(nextStarted(main), false);
        // Five seconds of idle time cover the splash delay before the login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(new ComponentName(main, MultiDnsActivity.class), nextStarted(main).getComponent());
    }

    /** The update cannot be saved (the Download folder is a file): it is told, and the start goes on to the login. */
    @Test
    public void failedUpdateDownloadIsToldAndGoesOnToTheLogin() throws Exception {
        // A plain file named Download sits where the folder should be, so the APK cannot be
        // written there.
        File storage = Files.createTempDirectory("storage").toFile();
        new File(storage, Environment.DIRECTORY_DOWNLOADS).createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        A_MainActivity main = typeCustomer("ACME");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_update_now_btn).performClick();
        // The failure is reported on a worker, so the test waits for the toast instead of checking
        // it at once.
        waitFor(() -> "Update download failed".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MultiDnsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void customerCodeLoginLoadingAndHomeSections() throws Exception {
        // This code is set up with two portals. The saved recording host must be the
        // configuration's own value, and the FTP host is checked against a fixed value.
        A_MainActivity main = typeCustomer("DemoCustomer");
        SharedPreferenceHelper prefs = main.preferenceHelper;
        assertEquals("DemoCustomer", prefs.getSharedPreferenceCUSTOMER());
        assertEquals(2, prefs.getConfiguration().getUserModels().size());
        assertEquals(prefs.getConfiguration().getRecording_host(), prefs.getSharedPreferenceRecordingHost());
        assertEquals("login.portal.example", prefs.getSharedPreferenceFtpHost());

        // after the splash: no user yet, not a TV
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MultiDnsActivity dns = open(MultiDnsActivity.class, shadowOf(main).getNextStartedActivity());
        // Picks portal 0, which opens the login dialog filled in below.
        shadowOf((ListView) dns.findViewById(R.id.listView)).performItemClick(0);
        dns.userField.setText("demo");
        dns.passField.setText("demo123");
        dns.loginDialog.findViewById(R.id.btnOk).performClick();
        Intent loading = nextStarted(dns);
        // The login is saved before loading starts. It carries portal 0's URL as its host, and its
        // user id doubles as the VOD id.
        User user = prefs.getSharedPreferenceUser();
        assertEquals("demo", user.getUsername());
        assertEquals(prefs.getConfiguration().getUserModels().get(0).getUrl(), user.getHost_url());
        assertEquals(user.getUserId(), prefs.getSharedPreferenceUserVodID());

        // The loading intent goes through ConnectingActivity, and the intent that activity starts
        // must lead to HomeActivity.
        HomeActivity home = open(HomeActivity.class, nextStarted(open(ConnectingActivity.class, loading)));
        // Six live channels must be loaded. The category ids must include both the fixed entries
        // 1000, 2000 and 3000 and the portal's categories 1 to 4.
        assertEquals(6, MasterMindsApp.getLiveChannels().size());
        List<Integer> categoryIds = new ArrayList<>();
        for (LiveCategory category : MasterMindsApp.getAllLiveCategories()) categoryIds.add(category.getCategory_id());
        assertTrue(categoryIds.containsAll(Arrays.asList(1000, 2000, 3000, 1, 2, 3, 4)));

        // home menu: Live TV, TV Guide, Movie, Series, ...
        ViewGroup menu = home.findViewById(R.id.home_menu);
        // Menu child 0 (live) opens its categories directly, because the live lists are already
        // loaded. Children 2 and 3 first pass through ConnectingActivity to load movies and
        // series.
        menu.getChildAt(0).performClick();
        open(CategoryLiveActivity.class, shadowOf(home).getNextStartedActivity());
        menu.getChildAt(2).performClick();
        open(MovieCategoriesActivity.class, nextStarted(open(ConnectingActivity.class, shadowOf(home).getNextStartedActivity())));
        assertFalse(MasterMindsApp.getMovies().isEmpty());
        menu.getChildAt(3).performClick();
        open(SeriesCategoriesActivity.class, nextStarted(open(ConnectingActivity.class, shadowOf(home).getNextStartedActivity())));
        assertFalse(MasterMindsApp.getSeries().isEmpty());

        // another login the same day, on the other portal (long press), loads that login's lists
        MultiDnsActivity again = Robolectric.buildActivity(MultiDnsActivity.class).setup().get();
        ListView portals = again.findViewById(R.id.listView);
        // A long press on portal 1 opens its login dialog, which is filled with the second
        // account.
        portals.getOnItemLongClickListener().onItemLongClick(portals, null, 1, 1);
        again.userField.setText("family");
        again.passField.setText("family2024");
        again.loginDialog.findViewById(R.id.btnOk).performClick();
        Intent reloading = nextStarted(again);
        // The log is cleared just before this load, so the check below only sees requests made for
        // the second login.
        StandIns.clearRequests();
        open(HomeActivity.class, nextStarted(open(ConnectingActivity.class, reloading)));
        // The live streams must be fetched with the second account's credentials, not served from
        // the first login's lists.
        assertTrue(StandIns.requests().toString(), StandIns.requests().contains(
                "GET /player_api.php?action=get_live_streams&username=family&password=family2024"));
    }

    @Test
    public void wrongCustomerCodeShowsErrorAndTheDialogAgain() {
        A_MainActivity main = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        AlertDialog first = main.customerDialog;
        main.customerInput.setText("NoSuchCustomer");
        first.findViewById(R.id.btnOk).performClick();
        // An unknown code shows the configuration error toast, and then a new customer dialog, not
        // the same one, is shown again. No configuration is saved.
        assertEquals(main.getString(R.string.error_config), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, main.customerDialog);
        assertTrue(main.customerDialog.isShowing());
        assertNull(main.preferenceHelper.getConfiguration());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        SharedPreferenceHelper prefs = typeCustomer("DemoCustomer").preferenceHelper;
        MultiDnsActivity dns = Robolectric.buildActivity(MultiDnsActivity.class).setup().get();
        shadowOf((ListView) dns.findViewById(R.id.listView)).performItemClick(0);
        AlertDialog first = dns.loginDialog;
        dns.userField.setText("demo");
        dns.passField.setText("wrong");
        first.findViewById(R.id.btnOk).performClick();
        // The login answer arrives later, so the test waits until the activity has replaced its
        // dialog.
        await(() -> dns.loginDialog != first);
        assertTrue(dns.loginDialog.isShowing());
        assertEquals(dns.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        // A refused password shows the failure toast and saves no user. No next activity is
        // started.
        assertNull(prefs.getSharedPreferenceUser());
        assertNull(shadowOf(dns).getNextStartedActivity());
    }
}
