// Stand-in for PRDownloader's Progress: the library is not served by the registry
// (Maven Central), so this is written from the app's callers, which read the two fields.
package com.downloader;

/** Bytes written so far and the expected total ({@code -1} when the server sent no length). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress[" + currentBytes + "/" + totalBytes + "]";
    }
}
