// Stand-in for PRDownloader's OnStartOrResumeListener: the library is not served by the registry
// (Maven Central), so this is written from the app's callers.
package com.downloader;

/** Told, on the main thread, that a download has started. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
