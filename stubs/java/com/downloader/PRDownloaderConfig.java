// Stand-in for PRDownloader's PRDownloaderConfig: the library is not served by the registry
// (Maven Central), so this is written from the app's callers
// (newBuilder().setReadTimeout(ms).setConnectTimeout(ms).build()).
package com.downloader;

/** Connect and read timeouts, in milliseconds, used by downloads started after initialize. */
public class PRDownloaderConfig {
    static final int DEFAULT_TIMEOUT = 30_000;

    final int readTimeout;
    final int connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int readTimeout = DEFAULT_TIMEOUT;
        private int connectTimeout = DEFAULT_TIMEOUT;

        Builder() {
        }

        public Builder setReadTimeout(int readTimeoutMillis) {
            this.readTimeout = readTimeoutMillis;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeoutMillis) {
            this.connectTimeout = connectTimeoutMillis;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
