/*
 * Robolectric tests record a live channel and check where the file ends up. recordOneMinute logs
 * in, sets the storage permission state, opens category 1's channel list and picks option 2 from
 * the first row's long-press menu. It then fills the dialog with a name and a one-minute duration
 * and waits until name.ts.temp in the app's root folder has data. The storage option saved
 * beforehand decides what happens next: with 0 the file stays local as name.ts, with 1 it is
 * uploaded to the StandIns FTP home under the user's id and the local copy goes.
 */
package com.norlabex.cat.fcd.player.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.record.RecordedActivity;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.server.StandIns;

/** Recording: long press, record, a one-minute recording kept in the root folder or sent by FTP. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTest {

    /**
     * Records one minute of the first channel of category 1 as `name` through the long-press menu of the channel list.
     * If storage was refused before, the request goes on after the rationale and is granted.
     */
    private static void recordOneMinute(String name, boolean refusedBefore) throws Exception {
        // Loads the user and the streams that the channel list needs.
        LiveTvTest.connect("home_live");
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A true rationale flag stands for an earlier refusal; in that case the permission is not
        // granted up front, so the screen has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, refusedBefore);
        if (!refusedBefore) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ListChannelLiveActivity list = Robolectric.buildActivity(ListChannelLiveActivity.class,
                new Intent().putExtra("category_pos", LiveTvTest.categoryPos(1))).setup().get();
        LiveTvTest.chooseFromLongPressMenu((ListView) list.findViewById(R.id.rvChannel), 0, 2);
        if (refusedBefore) {
            // The screen starts the permission request; answering true grants it, and only then
            // does the record dialog appear, hence the wait.
            answerPermissionRequest(nextStarted(list), true);
            waitFor(() -> list.alertDialog != null);
        }
        // The dialog offers the channel's name as the file name.
        assertEquals("News One", list.fileNameText.getText().toString());
        list.fileNameText.setText(name);
        // The duration is typed in minutes.
        list.durationText.setText("1");
        list.alertDialog.findViewById(R.id.btnSave).performClick();
        File temp = new File(Utils.getRootDirPath(list), name + ".ts.temp");
        // Data in the temp file shows that reading the stream has begun; advancing the looper
        // clock one minute then lets the timed stop run.
        waitFor(() -> temp.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    @Test
    public void localRecordingStopsAfterItsMinutesAsTs() throws Exception {
        // Storage option 0 keeps the recording in the root folder.
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceStorageOption(0);
        recordOneMinute("evening", false);
        File root = new File(Utils.getRootDirPath(RuntimeEnvironment.getApplication()));
        waitFor(() -> new File(root, "evening.ts").length() > 0);
        // Once finished, the temp file is gone and the record_finish toast is shown.
        assertFalse(new File(root, "evening.ts.temp").exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.record_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ftpRecordingIsUploadedAndListedByTheRecordingsBrowser() throws Exception {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        // Storage option 1 sends the finished recording by FTP to the host and account set below.
        prefs.setSharedPreferenceStorageOption(1);
        prefs.setSharedPreferenceFtpHost("login.portal.example");
        prefs.setSharedPreferenceFtpUser("recorder");
        prefs.setSharedPreferenceFtpPass("rec0rd");
        recordOneMinute("late", true);
        File remote = new File(new File(StandIns.ftpHome(), prefs.getSharedPreferenceUser().getUserId()), "late.ts");
        File local = new File(Utils.getRootDirPath(RuntimeEnvironment.getApplication()), "late.ts");
        // Waits for both the upload and the removal of the local copy.
        waitFor(() -> remote.length() > 0 && !local.exists());

        RecordedActivity recorded = Robolectric.buildActivity(RecordedActivity.class).setup().get();
        // The browser's adapter is set only once the FTP listing has arrived.
        waitFor(() -> recorded.fileAdapter != null);
        assertEquals(1, recorded.fileAdapter.getCount());
        assertEquals("late.ts", recorded.ftpFiles.get(0).getName());
    }
}
