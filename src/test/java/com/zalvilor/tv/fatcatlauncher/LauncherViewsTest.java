/*
 * Checks the launcher MainActivity. Its section rows start their screens, the favourite row plays
 * a channel, and a customer-code dialog either saves a configuration or reports an unknown code. A
 * missing player app is downloaded and offered for installation. launcher builds the activity
 * after registering Picasso's provider. started idles the main looper until the activity starts
 * another screen and optionally checks that screen's class. The first test loads data through
 * ConnectingActivity before the launcher is built, so the favourite row has a channel to show.
 */
package com.zalvilor.tv.fatcatlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.MultiDnsActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelNewActivity;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelPlayActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import tv.vol2.fatcattv.activity.Connecting;

/** Launcher views in their host MainActivity: sections, favourite row, customer code and portal change, app download. */
@RunWith(RobolectricTestRunner.class)
public class LauncherViewsTest extends AppTest {

    private static MainActivity launcher() {
        // Picasso's content provider is registered before the activity loads any images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper (network answers come through it) until the activity starts another one. */
    private static Intent started(Activity activity, Class<?> cls) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the one-element array so it is still available
        // after await; getNextStartedActivity consumes what it returns, so consecutive calls give
        // the started intents in order.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // A null class skips the check, which is used for the loading screen, the permission
        // request and the install intent.
        if (cls != null) assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void sectionButtonsAndFavouriteRowStartTheirScreens() throws Exception {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        saveDemoUser("http://login.portal.example");
        // Loading live data first gives getFavChannels something to return.
        started(Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("media_type", "home_live")).setup().get(), null);
        // Every favourite is cleared and only stream 103 is marked, so the row below holds exactly
        // one channel, "Sport Arena".
        for (Channel channel : MasterMindsApp.getFavChannels()) MasterMindsApp.setChannelFavorite(channel.getStream_id(), false);
        MasterMindsApp.setChannelFavorite(103, true);
        // the last watched channel was in the third category
        prefs.setSharedPreferenceSelectedChannel(new SelectedChannel("http://login.portal.example/live/demo/demo123/103.ts", 0, 2, "", 103));

        MainActivity main = launcher();
        View fatcat = main.findViewById(R.id.fatcat_list);
        fatcat.findViewById(R.id.item_fcd_tv).performClick();
        // With a saved channel, the TV button goes straight to the live grid at category position
        // 2, not in full screen.
        Intent live = started(main, LiveChannelNewActivity.class);
        assertEquals(2, live.getIntExtra("category_pos", -1));
        assertFalse(live.getBooleanExtra("is_full", true));
        fatcat.findViewById(R.id.item_fcd_movie).performClick();
        assertEquals("movie", started(main, ConnectingActivity.class).getStringExtra("media_type"));
        fatcat.findViewById(R.id.item_fcd_series).performClick();
        assertEquals("series", started(main, ConnectingActivity.class).getStringExtra("media_type"));
        fatcat.findViewById(R.id.item_fcd_extras).performClick();
        started(main, SettingsActivity.class);
        // The second row's series button opens the other app's Connecting screen with mode 2 and
        // the from_main flag.
        main.findViewById(R.id.fatcat_new_list).findViewById(R.id.item_fcd_series).performClick();
        Intent vol2 = started(main, Connecting.class);
        assertEquals(2, vol2.getIntExtra("mode", -1));
        assertTrue(vol2.getBooleanExtra("from_main", false));

        RecyclerView favourites = main.findViewById(R.id.favorite_live).findViewById(R.id.grid);
        assertEquals(1, favourites.getAdapter().getItemCount());
        // getChildAt(0) needs the RecyclerView to have laid out its row, which setup() in launcher
        // already did.
        View row = favourites.getChildAt(0);
        assertEquals("Sport Arena", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.icon).performClick();
        Intent play = started(main, LiveChannelPlayActivity.class);
        // The position extra indexes into getFavChannels; with one favourite it is 0.
        assertEquals("Sport Arena", MasterMindsApp.getFavChannels().get(play.getIntExtra("position", -1)).getName());
        assertEquals("demo", ((User) play.getSerializableExtra("user")).getUsername());
    }

    /** With no user, a section asks for the customer code; a known code is saved and opens the portal choice. */
    @Test
    public void customerCodeChangeSavesTheConfigurationAndOpensThePortals() throws Exception {
        MainActivity main = launcher();
        SharedPreferenceHelper prefs = main.getSharedPreferenceHelper();
        View fatcat = main.findViewById(R.id.fatcat_list);
        // No configuration is saved yet, which is why the TV button opens the code dialog instead
        // of a screen.
        assertNull(prefs.getConfiguration());
        fatcat.findViewById(R.id.item_fcd_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_customer)).setText("DemoCustomer");
        dialog.findViewById(R.id.btnOk).performClick();
        started(main, MultiDnsActivity.class);
        assertEquals("DemoCustomer", prefs.getSharedPreferenceCUSTOMER());
        assertEquals(2, prefs.getConfiguration().getUserModels().size());
        // The saved FTP host is the portal's host name without the scheme.
        assertEquals("login.portal.example", prefs.getSharedPreferenceFtpHost());
        // With a configuration saved, the same button goes straight to the portal choice and shows
        // no dialog.
        fatcat.findViewById(R.id.btnCustomers).performClick(); // the portal button now opens the portal choice
        started(main, MultiDnsActivity.class);
    }

    /** The second section row's code dialog: a code the configuration service does not know is told, not dropped. */
    @Test
    public void unknownCustomerCodeIsTold() throws Exception {
        MainActivity main = launcher();
        // A long click on the second row's customers button opens the same code dialog.
        main.findViewById(R.id.fatcat_new_list).findViewById(R.id.btnCustomers).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_customer)).setText("NoSuchCustomer");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(main.getString(R.string.error_config), ShadowToast.getTextOfLatestToast());
        // A code that is not known leaves the customer unsaved, as well as showing the toast.
        assertNull(main.getSharedPreferenceHelper().getSharedPreferenceCUSTOMER());
    }

    /**
     * The player-app row: the app is not installed, so OK downloads its APK and asks to install it. Storage was refused
     * before: after the rationale the request goes on, and the download starts once it is granted.
     */
    @Test
    public void missingPlayerAppIsDownloadedAndInstalled() throws Exception {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Showing the rationale makes the app explain storage before it asks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        MainActivity main = launcher();
        main.findViewById(R.id.fcdplayer_list).findViewById(R.id.item_fcd_movie).performClick();
        // The positive button accepts the download offered for the app that is not installed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first started intent is the storage permission request, answered as granted; only
        // then does the download run.
        answerPermissionRequest(started(main, null), true);
        Intent install = started(main, null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/fcdPlayer.apk"));
        // The APK comes from the server's player.apk path.
        assertTrue(StandIns.requests().contains("GET /player.apk"));
    }
}
