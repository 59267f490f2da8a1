// Stand-in for PRDownloader's OnDownloadListener: the library is not served by the registry
// (Maven Central), so this is written from the app's callers.
package com.downloader;

/** Told, on the main thread, how a download started with {@link DownloadRequest#start} ended. */
public interface OnDownloadListener {
    /** The whole body was written and renamed from {@code <fileName>.temp} to {@code <fileName>}. */
    void onDownloadComplete();

    /** The download failed (connection, HTTP status or file error). */
    void onError(Error error);
}
