package tv.vol2.fatcattv.player;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;

/**
 * Looks up finished downloads of a media URI (the download id is the URI) in the player's download index.
 */
public class DownloadTracker {
    private final DownloadIndex downloadIndex;

    public DownloadTracker(DownloadIndex downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        try {
            Download download = downloadIndex.getDownload(uri.toString());
            return download != null && download.state == Download.STATE_COMPLETED ? download.request : null;
        } catch (IOException e) {
            return null;
        }
    }
}
