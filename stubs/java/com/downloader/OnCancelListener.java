// Stand-in for PRDownloader's OnCancelListener: the library is not served by the registry
// (Maven Central), so this is written from the app's callers. The app only registers it; nothing
// in the app cancels a download, so this stand-in never calls it.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
