// Stand-in for PRDownloader's DownloadRequest: the library is not served by the registry
// (Maven Central), so this is written from the app's callers:
// build().setOnStartOrResumeListener(..).setOnPauseListener(..).setOnCancelListener(..)
//        .setOnProgressListener(..).start(onDownloadListener) -> int id.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP download. {@link #start} runs it on a background thread; every listener is called on
 * the main thread.
 */
public class DownloadRequest {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int connectTimeout;
    private final int readTimeout;

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    private Handler mainHandler;
    private int downloadId;
    private volatile boolean paused;
    private volatile HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName, PRDownloaderConfig config) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.connectTimeout = config.connectTimeout;
        this.readTimeout = config.readTimeout;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    /** Kept for the call chain; nothing in this stand-in cancels a download. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread and returns its id for {@link PRDownloader#pause}. */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Each request gets the next number from a counter, so two requests for the same url,
        // directory and file name get different ids; PRDownloader instead derives the id from
        // those three values.
        this.downloadId = PRDownloader.register(this);
        final OnStartOrResumeListener started = onStartOrResumeListener;
        if (started != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    started.onStartOrResume();
                }
            });
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    /** Called by {@link PRDownloader#pause}: stop reading, keep the .temp file. */
    void pause() {
        paused = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect(); // unblocks a read that is waiting for data
        }
    }

    private void download() {
        File dir = new File(dirPath);
        File tempFile = new File(dir, fileName + ".temp");
        File finalFile = new File(dir, fileName);
        String failure = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!paused) {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create directory " + dir);
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(connectTimeout);
                c.setReadTimeout(readTimeout);
                c.setInstanceFollowRedirects(true);
                connection = c;
                if (!paused) {
                    int code = c.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    long total = c.getContentLengthLong(); // -1 when unknown
                    in = c.getInputStream();
                    // The temp file is emptied and refilled from byte zero on every start, unlike
                    // PRDownloader, which can resume a paused download from the bytes already in
                    // its temp file.
                    out = new FileOutputStream(tempFile, false);
                    byte[] buffer = new byte[16 * 1024];
                    long current = 0;
                    long reported = 0;
                    long lastReport = Long.MIN_VALUE / 2;
                    int n;
                    while (!paused && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1_000_000L; // wall time, not Robolectric's clock
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            postProgress(current, total);
                            reported = current;
                            lastReport = now;
                        }
                    }
                    if (!paused) {
                        if (current != reported) {
                            postProgress(current, total);
                        }
                        if (total >= 0 && current < total) {
                            throw new IOException("connection closed after " + current + " of "
                                    + total + " bytes");
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (!paused) {
                failure = e.toString();
            }
        } catch (RuntimeException e) {
            if (!paused) {
                failure = e.toString();
            }
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if (failure == null && !paused) {
                        failure = e.toString();
                    }
                }
            }
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
            connection = null;
        }

        if (paused) {
            finish(new Runnable() {
                @Override
                public void run() {
                    if (onPauseListener != null) {
                        onPauseListener.onPause();
                    }
                }
            });
            return;
        }
        if (failure == null) {
            if (finalFile.exists() && !finalFile.delete()) {
                failure = "cannot replace " + finalFile;
            } else if (!tempFile.renameTo(finalFile)) {
                failure = "cannot rename " + tempFile + " to " + finalFile;
            }
        }
        final Error error = failure == null ? null : new Error(failure);
        finish(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener == null) {
                    return;
                }
                if (error == null) {
                    onDownloadListener.onDownloadComplete();
                } else {
                    onDownloadListener.onError(error);
                }
            }
        });
    }

    private void finish(Runnable callback) {
        PRDownloader.unregister(downloadId);
        mainHandler.post(callback);
    }

    private void postProgress(long current, long total) {
        final OnProgressListener listener = onProgressListener;
        if (listener == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
