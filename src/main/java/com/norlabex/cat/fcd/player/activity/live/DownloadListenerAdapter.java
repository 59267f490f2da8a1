package com.norlabex.cat.fcd.player.activity.live;

import com.downloader.OnCancelListener;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;
import com.zalvilor.tv.fatcatlauncher.FcdplayerListView;

/**
 * Start, pause and cancel events of a download; the id tells which handler runs (18 started,
 * 19 paused, 20 cancelled, of the player app download).
 */
public class DownloadListenerAdapter implements OnStartOrResumeListener, OnPauseListener, OnCancelListener {
    public final int id;

    public DownloadListenerAdapter(int id) {
        this.id = id;
    }

    private void dispatch() {
        switch (id) {
            case 18:
                FcdplayerListView.onDownloadStarted();
                break;
            case 19:
                FcdplayerListView.onDownloadPaused();
                break;
            case 20:
                FcdplayerListView.onDownloadCancelled();
                break;
        }
    }

    @Override
    public void onStartOrResume() {
        dispatch();
    }

    @Override
    public void onPause() {
        dispatch();
    }

    @Override
    public void onCancel() {
        dispatch();
    }
}
