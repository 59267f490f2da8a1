// Stand-in for PRDownloader's OnProgressListener: the library is not served by the registry
// (Maven Central), so this is written from the app's callers.
package com.downloader;

/** Told, on the main thread, how many bytes have been written so far. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
