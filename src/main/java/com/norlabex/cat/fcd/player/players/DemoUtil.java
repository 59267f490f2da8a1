package com.norlabex.cat.fcd.player.players;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Player parts shared by the movie and episode players. The data source factory and the download
 * tracker are built once per process.
 */
public final class DemoUtil {

    private static DataSource.Factory dataSourceFactory;
    private static DownloadTracker downloadTracker;

    private DemoUtil() {
    }

    /**
     * With preferExtensionRenderer, extension decoders found on the class path are tried before the
     * platform ones; otherwise they are used only when no platform decoder fits.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        int extensionRendererMode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * http(s) through DefaultHttpDataSource, plus the local schemes (file, asset, content).
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(),
                    new DefaultHttpDataSource.Factory());
        }
        return dataSourceFactory;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker(
                    new DefaultDownloadIndex(new ExoDatabaseProvider(context.getApplicationContext())));
        }
        return downloadTracker;
    }
}
