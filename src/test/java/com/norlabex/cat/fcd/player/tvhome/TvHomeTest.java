/*
 * Checks the Android TV home-screen channel that the settings theme dialog publishes. TvProvider
 * keeps channel and preview-programme rows in two in-memory lists and is registered under
 * TvContract.AUTHORITY, so the app's TvContract calls reach it. chooseTheme picks an entry in the
 * theme dialog and confirms it. The test publishes with option 5, opens the intent of every
 * programme through RecommendationReceiverActivity, and follows the live one into
 * CategoryLiveActivity. It then removes the channel with option 6 from a new settings screen.
 */
package com.norlabex.cat.fcd.player.tvhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** TV home-screen channel: published from the settings theme dialog, its programmes open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class TvHomeTest extends AppTest {

    /** The system TV provider (Robolectric has none): channels and preview programmes in lists. */
    public static class TvProvider extends ContentProvider {
        /**
         * Copy-on-write lists, because the test polls them with await while the code under test
         * adds and removes rows.
         */
        final List<ContentValues> channels = new CopyOnWriteArrayList<>(), programs = new CopyOnWriteArrayList<>();

        /**
         * The first path segment chooses the list: "channel" selects channels, and any other
         * segment, such as a preview programme URI, selects programs.
         */
        private List<ContentValues> rows(Uri uri) {
            return uri.getPathSegments().get(0).equals("channel") ? channels : programs;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The id is the total row count plus one: the first channel gets 1 and its seven
            // programmes get 2 to 8.
            values.put("_id", (long) channels.size() + programs.size() + 1);
            rows(uri).add(values);
            return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows(uri)) {
                // A "channel" query parameter keeps only rows whose channel_id matches it; without
                // the parameter every row in the list is returned.
                if (uri.getQueryParameter("channel") != null && !uri.getQueryParameter("channel").equals(row.getAsString("channel_id"))) continue;
                Object[] values = new Object[columns.length];
                // A requested column that the row lacks comes back as null.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // The id at the end of the URI removes the channel row with that _id and every
            // programme pointing to it, so deleting a channel also clears its programmes; one is
            // always returned.
            long id = ContentUris.parseId(uri);
            channels.removeIf(row -> row.getAsLong("_id") == id);
            programs.removeIf(row -> row.getAsLong("channel_id") == id);
            return 1;
        }
    }

    /**
     * Clicks the theme button, takes the newest dialog as the theme list, selects the option by
     * position and presses the positive button.
     */
    static void chooseTheme(SettingsActivity settings, int option) {
        settings.findViewById(R.id.btn_theme).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(themes.getListView()).performItemClick(option);
        themes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeChannelOpensTheLiveGridAndIsRemovedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Picasso's provider is set up first so image loading has its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TvProvider tv = Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        // TV mode on the UI mode service lets the app treat the device as a television.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        // The configuration is parsed from the client's app response for the customer code and
        // saved, as a login would.
        prefs.setConfiguration(new Gson().fromJson(MasterMindsApp.instance.getIptvclient().getAppResponse("DemoCustomer"),
                com.norlabex.cat.fcd.player.model.Configuration.class));
        User user = new User();
        user.setHost_url("http://login.portal.example");
        user.setUsername("demo");
        user.setPassword("demo123");
        user.setOffset(3600000L);
        prefs.setSharedPreferenceUser(user);
        MasterMindsApp.SEVER_OFFSET = 0L;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        chooseTheme(settings, 5);
        // Publishing asks the system to make the new channel browsable, and the request carries
        // the new channel's id.
        Intent approval = nextStarted(settings);
        assertEquals(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE, approval.getAction());
        long channelId = approval.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1);
        assertEquals(1, tv.channels.size());
        assertEquals("1000", tv.channels.get(0).getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID));
        assertEquals(7, tv.programs.size());

        Intent live = null;
        for (ContentValues program : tv.programs) {
            // Every programme must point to the channel named in the browsable request.
            assertEquals(channelId, (long) program.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
            Intent open = Intent.parseUri(program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME);
            assertEquals(RecommendationReceiverActivity.class.getName(), open.getComponent().getClassName());
            // every programme of the channel opens a screen
            Intent next = nextStarted(Robolectric.buildActivity(RecommendationReceiverActivity.class, open).setup().get());
            // Only the programme titled "Live TV" is followed further. If none has that title,
            // live stays null and the next assertion throws NullPointerException.
            if ("Live TV".equals(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE))) live = next;
        }
        assertEquals("home_live", live.getStringExtra("media_type"));
        assertEquals(3600000L, MasterMindsApp.SEVER_OFFSET);
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, live).setup().get();
        assertEquals(CategoryLiveActivity.class.getName(), nextStarted(connecting).getComponent().getClassName());

        // the settings read the published channel back and remove it
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Option 6 is chosen only after the new settings screen has read the published channel
        // back; otherwise it would have nothing to remove.
        await(() -> !again.publishedChannelsById.isEmpty());
        chooseTheme(again, 6);
        await(() -> tv.channels.isEmpty());
        assertEquals(0, tv.channels.size());
        assertEquals(0, tv.programs.size());
    }
}
