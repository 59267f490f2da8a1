// Stand-in for PRDownloader (com.downloader.PRDownloader): the library is not served by the
// registry (Maven Central), so this is written from the app's callers: initialize(context, config),
// download(url, dir, fileName) and pause(id).
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point. A download runs on its own background thread, writes {@code <dir>/<fileName>.temp},
 * renames it to {@code <dir>/<fileName>} when the body is complete, and calls its listeners on the
 * main thread.
 */
public final class PRDownloader {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING =
            new ConcurrentHashMap<Integer, DownloadRequest>();
    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    /** Sets the timeouts for downloads built from now on. The context is not needed here. */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        if (downloaderConfig != null) {
            config = downloaderConfig;
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops a running download: the partial {@code .temp} file is closed and kept, then the
     * request's pause listener runs on the main thread. Unknown or finished ids are ignored.
     */
    public static void pause(int downloadId) {
        DownloadRequest request = RUNNING.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    static PRDownloaderConfig currentConfig() {
        return config;
    }

    static int register(DownloadRequest request) {
        int id = NEXT_ID.getAndIncrement();
        RUNNING.put(id, request);
        return id;
    }

    static void unregister(int downloadId) {
        RUNNING.remove(downloadId);
    }
}
