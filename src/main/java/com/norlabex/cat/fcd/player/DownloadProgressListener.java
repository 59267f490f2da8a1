package com.norlabex.cat.fcd.player;

import android.app.ProgressDialog;

import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.zalvilor.tv.fatcatlauncher.FcdplayerListView;

/**
 * Progress of a download shown in a dialog; the id tells whose handler shows it (10: the player
 * app download).
 */
public class DownloadProgressListener implements OnProgressListener {
    public final ProgressDialog progressDialog;
    public final int id;

    public DownloadProgressListener(ProgressDialog progressDialog, int id) {
        this.progressDialog = progressDialog;
        this.id = id;
    }

    @Override
    public void onProgress(Progress progress) {
        switch (id) {
            case 10:
                FcdplayerListView.onDownloadProgress(progressDialog, progress);
                break;
        }
    }
}
