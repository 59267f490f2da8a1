// Stand-in for PRDownloader's OnPauseListener: the library is not served by the registry
// (Maven Central), so this is written from the app's callers.
package com.downloader;

/**
 * Told, on the main thread, that {@link PRDownloader#pause(int)} stopped a download. By then the
 * partial file {@code <dir>/<fileName>.temp} is closed and left in place.
 */
public interface OnPauseListener {
    void onPause();
}
