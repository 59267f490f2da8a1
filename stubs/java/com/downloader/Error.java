// Stand-in for PRDownloader's Error: the library is not served by the registry (Maven Central),
// so this is written from the app's callers, which only receive it in onError.
package com.downloader;

/** Why a download failed. Note: inside this package the name hides java.lang.Error. */
public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "com.downloader.Error: " + message;
    }
}
