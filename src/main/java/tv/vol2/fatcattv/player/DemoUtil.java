/*
 * Static factories for the player. A renderers factory and a data source factory are built on
 * every call, while the download tracker is created once and shared.
 */
package tv.vol2.fatcattv.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Player parts shared by the live preview fragments.
 */
public final class DemoUtil {
    private static DownloadTracker downloadTracker;

    private DemoUtil() {
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // Uses the application context, so the factory does not keep an activity alive. With
        // preferExtensionRenderer set, extension renderers are tried before the built-in ones.
        // Otherwise they are still enabled, but only as a fallback.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public static DefaultDataSourceFactory createDataSourceFactory(Context context) {
        return new DefaultDataSourceFactory(context);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still make one tracker. The
     * first caller's application context opens the download database, and later calls reuse it.
     */
    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker(new DefaultDownloadIndex(new ExoDatabaseProvider(context.getApplicationContext())));
        }
        return downloadTracker;
    }
}
