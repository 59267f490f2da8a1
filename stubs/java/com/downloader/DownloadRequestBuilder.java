// Stand-in for PRDownloader's DownloadRequestBuilder: the library is not served by the registry
// (Maven Central), so this is written from the app's callers (download(url, dir, name).build()).
package com.downloader;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, PRDownloader.currentConfig());
    }
}
