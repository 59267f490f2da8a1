/*
 * Exercises RecordedActivity under the two storage options set in preferences. Option 0 lists
 * files under the app's local root directory, and option 1 lists files in the StandIns FTP home
 * under a folder named after the user id. The choose helper clicks a grid row and then an entry of
 * the dialog that click opens. Entry 4 deletes the recording. Entry 0 on an FTP row starts a
 * player intent whose path is built from the recording host. Both tests wait until the activity's
 * own file list is empty before checking that the file is gone.
 */
package com.norlabex.cat.fcd.player.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.StandIns;

/** Recordings browser: local files and the FTP listing, play and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordedActivityTest extends AppTest {
    private static final String HOST = "http://login.portal.example:" + StandIns.httpPort();

    /**
     * Saves the demo user for HOST and returns a helper over the same application, so the settings
     * written through it are the ones the activity reads.
     */
    private static SharedPreferenceHelper prefsWithUser() {
        saveDemoUser(HOST);
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Picks an entry of the player dialog opened by a click on row `row`. */
    private static void choose(RecordedActivity activity, int row, int which) {
        // The row click opens the dialog; getLatestDialog picks it up because it is the most
        // recently shown one.
        shadowOf(activity.fileGrid).performItemClick(row);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
    }

    @Test
    public void localRecordingIsListedRenamedAndDeleted() throws Exception {
        prefsWithUser().setSharedPreferenceStorageOption(0);
        File root = new File(Utils.getRootDirPath(RuntimeEnvironment.getApplication()));
        File sub = new File(root, "sub");
        sub.mkdirs();
        // The file is written with a ".temp" suffix, and the test expects it listed as "match.ts".
        // So opening the activity renames such files while it scans the subdirectory.
        File temp = new File(sub, "match.ts.temp");
        Files.write(temp.toPath(), new byte[188]);

        RecordedActivity activity = Robolectric.buildActivity(RecordedActivity.class).setup().get();
        // Exactly one entry, found in the nested "sub" folder rather than directly in the root.
        assertEquals(1, activity.fileAdapter.getCount());
        File listed = new File(sub, "match.ts");
        assertTrue(listed.isFile());
        assertEquals(listed, activity.localFiles.get(0));

        // Entry 4 is the delete action. The test waits on localFiles before checking the disk and
        // the adapter count.
        choose(activity, 0, 4);
        await(() -> activity.localFiles.isEmpty());
        assertFalse(listed.exists());
        assertEquals(0, activity.fileAdapter.getCount());
    }

    @Test
    public void ftpRecordingIsListedPlayedFromRecordingHostAndDeleted() throws Exception {
        SharedPreferenceHelper prefs = prefsWithUser();
        prefs.setSharedPreferenceStorageOption(1);
        prefs.setSharedPreferenceFtpHost("login.portal.example");
        prefs.setSharedPreferenceFtpUser("recorder");
        prefs.setSharedPreferenceFtpPass("rec0rd");
        prefs.setSharedPreferenceRecordingHost(HOST + "/recordings");
        String userId = prefs.getSharedPreferenceUser().getUserId();
        // The remote recording must sit in a folder named after the user id inside the FTP home
        // for the listing to find it.
        File remote = new File(new File(StandIns.ftpHome(), userId), "news.ts");
        remote.getParentFile().mkdirs();
        Files.write(remote.toPath(), new byte[188]);

        // leaving while the listing loads and coming back lists it again (the host looked up first:
        // the cancel interrupts the first lookup and a failed one is cached)
        InetAddress.getByName("login.portal.example");
        // The lifecycle goes through pause, stop and restart before the listing can finish. The
        // test then expects the listing to run again on return and show the one file.
        RecordedActivity activity = Robolectric.buildActivity(RecordedActivity.class).create().start().resume().pause().stop().restart().resume().get();
        waitFor(() -> activity.fileAdapter != null);
        assertEquals(1, activity.fileAdapter.getCount());

        choose(activity, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull(play);
        String path = play.getStringExtra("path");
        // The play path is recording host + "/" + user id + "/" + file name, here HOST +
        // "/recordings/" + userId + "/news.ts", and the server must answer that URL with 200.
        assertEquals(HOST + "/recordings/" + userId + "/news.ts", path);
        assertEquals(200, ((HttpURLConnection) new URL(path).openConnection()).getResponseCode());

        choose(activity, 0, 4);
        // Deletion on the FTP side must remove the file from the FTP home on disk once ftpFiles is
        // empty.
        await(() -> activity.ftpFiles.isEmpty());
        assertFalse(remote.exists());
    }
}
