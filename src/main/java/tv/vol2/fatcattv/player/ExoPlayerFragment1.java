/*
 * Plays one live channel in an ExoPlayer view, with the stream URL built from the host, username
 * and password stored in shared preferences. onCreateView sets up the view, the process-wide
 * cookie handler and the track selector parameters, then startLiveStream builds the URL,
 * playChannel wraps it in a single MediaItem, and play builds a fresh player for it. onPause,
 * onStop and onDestroy each release the player, and onResume replays channelMediaItems once the
 * player is gone. PlayerEventListener restarts the stream when playback ends or fails, and shows a
 * placeholder image once retries run out.
 */
package tv.vol2.fatcattv.player;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlabex.cat.fcd.player.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.vol2.fatcattv.helper.SharedPreferenceHelper;

public class ExoPlayerFragment1 extends Fragment {

    public View rootView;
    public PlayerView playerView;
    public ImageView defaultImageView;
    public SimpleExoPlayer player;
    public DefaultDataSourceFactory dataSourceFactory;
    /**
     * Checked result of the last play call, after any swap for downloaded copies.
     */
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    /**
     * Applied to every new track selector in play, so each rebuilt player keeps the same selection
     * rules.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    public SharedPreferenceHelper preferenceHelper;

    /**
     * Last list handed to play, kept so onResume can start the same channel again after a release.
     */
    public ArrayList<MediaItem> channelMediaItems = new ArrayList<>();

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException wrapped in
     * other exceptions still counts; errors of any other type return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Swaps each item whose URI has a download request for a copy that points at the download (id,
     * URI, cache key, stream keys, DRM key set); other items pass through unchanged. checkNotNull
     * throws if an item has no playback properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> items, DownloadTracker downloadTracker) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItem item : items) {
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder =
                        item.buildUpon()
                                .setMediaId(downloadRequest.id)
                                .setUri(downloadRequest.uri)
                                .setCustomCacheKey(downloadRequest.customCacheKey)
                                .setMimeType(downloadRequest.mimeType)
                                .setStreamKeys(downloadRequest.streamKeys)
                                .setDrmKeySetId(downloadRequest.keySetId)
                                .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                mediaItems.add(builder.build());
            } else {
                mediaItems.add(item);
            }
        }
        return mediaItems;
    }

    @Nullable
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        return item.playbackProperties.drmConfiguration != null
                ? item.playbackProperties.drmConfiguration.requestHeaders
                : null;
    }

    /**
     * Example: channel 42 gives host + "/live/" + username + "/" + password + "/42.ts".
     * preferenceHelper must already exist, which onCreateView ensures before its first call.
     */
    private void startLiveStream(int channelId) {
        String url = preferenceHelper.getSharedPreferenceHostUrl() + "/live/" + preferenceHelper.getSharedPreferenceUsername() + "/" + preferenceHelper.getSharedPreferencePassword() + "/" + channelId + ".ts";
        playChannel(url, channelId);
    }

    public int channelId = 0;
    public int retryCount = 0;
    public int volume = 0;

    /**
     * The channel is read by onCreateView and the volume by play, so both must be set before the
     * fragment's view is created.
     */
    public static ExoPlayerFragment1 newInstance(int channelId, int volume) {
        ExoPlayerFragment1 fragment = new ExoPlayerFragment1();
        fragment.channelId = channelId;
        fragment.volume = volume;
        return fragment;
    }

    /**
     * Always releases any current player first, then builds a new one, so each call restarts
     * playback from scratch.
     */
    private void play(List<MediaItem> items) {
        if (defaultImageView != null && defaultImageView.getVisibility() == View.VISIBLE)
            defaultImageView.setVisibility(View.GONE);
        try {
            if (player != null) {
                player.release();
            }
            mediaItems = createMediaItems(items);
            // An empty list means a check in createMediaItems failed (and may have shown a toast),
            // so no player is built.
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(requireContext());
            trackSelector.setParameters(trackSelectorParameters);

            player = new SimpleExoPlayer
                    .Builder(requireContext(), renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            player.addListener(new PlayerEventListener());
            playerView.setPlayer(player);
            playerView.setControllerAutoShow(false);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            playerView.setTransitionName("");
            player.setPlayWhenReady(true);
            // Passing false keeps the default start position, so a live stream joins at its live
            // edge.
            player.setMediaItems(mediaItems, /* resetPosition= */ false);
            player.prepare();
            // Runs after the player exists because setVolume does nothing while player is null.
            setVolume(volume);
        } catch (Exception ex) {
            Log.e("error", "player_error");
            ex.printStackTrace();
        }
    }

    /**
     * Replaces channelMediaItems with a single item, so onResume always replays only the latest
     * channel.
     */
    private void playChannel(String url, int channelId) {
        channelMediaItems = new ArrayList<>();
        // Null unless the URL is recognised as DASH, HLS or SmoothStreaming, in which case the
        // media source factory picks the format itself.
        final String adaptiveMimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(adaptiveMimeType);
        channelMediaItems.add(builder.build());
        play(channelMediaItems);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tv_fragment_exo_player, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        defaultImageView = rootView.findViewById(R.id.def_lay);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // Must exist before startLiveStream below, because play hands it to the media source
        // factory.
        dataSourceFactory = DemoUtil.createDataSourceFactory(getContext());
        // The cookie handler is global to the process; it is installed only when a different one
        // is set.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TRACK_SELECTOR_PARAMETERS)) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            // No saved parameters: start from the defaults, with renderer index 3 explicitly enabled.
            DefaultTrackSelector.ParametersBuilder builder =
                    new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext());
            builder.setRendererDisabled(/* rendererIndex= */ 3, false);
            trackSelectorParameters = builder.build();
        }
        // Created before startLiveStream, which reads the host and credentials from it.
        preferenceHelper = new SharedPreferenceHelper(getContext());
        startLiveStream(channelId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the player: the last channel plays again.
        if (player == null) {
            // On the first resume the player built in onCreateView is still set, so the channel
            // does not start twice.
            play(channelMediaItems);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Safe to call repeatedly: nulling the field makes later calls do nothing and lets onResume
     * see that playback must restart.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Only View.GONE and View.VISIBLE are applied; any other mode leaves the view unchanged.
     */
    public void setViewVisibility(int mode) {
        if (playerView != null) {
            switch (mode) {
                case View.GONE:
                    playerView.setVisibility(View.GONE);
                    break;
                case View.VISIBLE:
                    playerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The volume is stored only while a player exists; the int widens to a float, so 0 mutes.
     */
    public void setVolume(int value) {
        if (this.player != null) {
            this.volume = value;
            this.player.setVolume(value);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks each item in turn; the first one that fails cleartext, storage permission or DRM
     * support makes the whole result empty.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        mediaItems =
                createMediaItems(mediaItems, DemoUtil.getDownloadTracker(getContext()));
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                return Collections.emptyList();
            }
            // A permission request shows no toast; playback is simply not started.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ getActivity(), mediaItem)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    return Collections.emptyList();
                }
            }
        }
        return mediaItems;
    }

    public class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // An ended live stream is treated as a dropped connection and reopened.
            if (playbackState == Player.STATE_ENDED) {
                releasePlayer();
                startLiveStream(channelId);
            } else if (playbackState == Player.STATE_READY) {
                // Any successful start clears the error count, so only consecutive failures lead
                // to giving up.
                retryCount = 0;
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException e) {
            // Falling behind the live window restarts at once without counting as a retry.
            if (isBehindLiveWindow(e)) {
                Log.e("bindError", "bind_error");
                releasePlayer();
                startLiveStream(channelId);
            } else {
                // With retryCount starting at 0, four errors restart the stream (count 1 to 4);
                // the fifth finds 4 > 3 and shows the placeholder instead.
                if (retryCount > 3) {
                    releasePlayer();
                    defaultImageView.setVisibility(View.VISIBLE);
                } else {
                    retryCount++;
                    releasePlayer();
                    startLiveStream(channelId);
                }
            }
        }
    }

    static {
        // Cookies are accepted only from the server that set them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
