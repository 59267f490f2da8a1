package com.norlabex.cat.fcd.player.players;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;
import java.util.HashMap;

/**
 * The downloads recorded in the player's download index, by media URI, read once at creation.
 */
public class DownloadTracker {

    private static final String TAG = "DownloadTracker";

    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadIndex downloadIndex) {
        try (DownloadCursor cursor = downloadIndex.getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    /**
     * The request of a download of this URI that has not failed, else null (play from the network).
     */
    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }
}
