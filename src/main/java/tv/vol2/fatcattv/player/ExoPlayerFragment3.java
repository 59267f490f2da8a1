/*
 * Plays one live TS stream in a fragment with ExoPlayer, building the stream URL from stored host
 * and login preferences. onCreateView inflates the views, installs the process-wide cookie handler
 * and the track parameters, then calls startLiveStream, which builds one MediaItem in playChannel
 * and hands it to play. play checks the items, builds a fresh SimpleExoPlayer and starts it. The
 * inner listener restarts the same channel when playback ends or fails, counting retries until a
 * fallback image is shown. Pause, stop and destroy release the player, and onResume replays the
 * last channel list when no player exists.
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
import com.google.android.exoplayer2.C;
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

public class ExoPlayerFragment3 extends Fragment {

    /**
     * Bundle key under which onCreateView looks for saved track selector parameters.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Shared by all instances; built in the static block and installed as the JVM-wide default
     * cookie handler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    public View rootView;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public DefaultDataSourceFactory dataSourceFactory;
    public ImageView defaultImageView;
    public SharedPreferenceHelper preferenceHelper;
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Last list built by playChannel; onResume replays it after a release.
     */
    public ArrayList<MediaItem> channelMediaItems;
    public int channelId = 0;
    /**
     * Consecutive failed attempts; reset to 0 when playback reaches READY.
     */
    public int retryCount = 0;
    /**
     * Passed to ExoPlayer as a gain, where 0 is silent and 1 is full; a fragment made with the
     * plain constructor keeps 0 and so plays muted.
     */
    public int volume = 0;



    public ExoPlayerFragment3(){
        channelMediaItems = new ArrayList<>();
    }

    /**
     * Static entry the listener uses to restart a channel on this fragment.
     */
    public static void playLiveStream(ExoPlayerFragment3 playerFragment, int streamID){
        playerFragment.startLiveStream(streamID);
    }
    public static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        return isBehindLiveWindow(e);
    }
    /**
     * For each item whose URI the tracker knows, swaps in the stored download's id, URI, cache
     * key, mime type, stream keys and DRM key set, keeping the item's DRM request headers; other
     * items pass through unchanged. Order and count are kept, and checkNotNull throws for an item
     * without playback properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        ArrayList<MediaItem> result = new ArrayList<>();

        for (MediaItem mediaItem : mediaItems) {
            DownloadRequest downloadRequest =
                downloadTracker.getDownloadRequest(Assertions.checkNotNull(mediaItem.playbackProperties).uri);

            if (downloadRequest != null) {
                MediaItem.Builder builder = mediaItem.buildUpon();

                builder.setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem));
                result.add(builder.build());

            } else {
                result.add(mediaItem);
            }
        }

        return result;
    }

    @Nullable
    private static Map<String, String> getDrmRequestHeaders(MediaItem mediaItem) {
        // Assumes playbackProperties is non-null; the caller has already run checkNotNull on the
        // same item.
        MediaItem.DrmConfiguration drmConfiguration = mediaItem.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }
    private void startLiveStream(int streamID) {
        // For stream 42 this gives host + "/live/" + username + "/" + password + "/42.ts". The
        // helper must already exist, which onCreateView ensures just before its first call.
        String url = preferenceHelper.getSharedPreferenceHostUrl() + "/live/" + preferenceHelper.getSharedPreferenceUsername() + "/" + preferenceHelper.getSharedPreferencePassword() + "/" + streamID + ".ts";
        playChannel(url,streamID);
    }
    private static boolean isBehindLiveWindow(ExoPlaybackException exception) {
        // Renderer and other error types can never be a behind-live-window case.
        if (exception.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        // getSourceException is only valid for source errors, hence the type check first; the loop
        // walks the whole cause chain, so a wrapped exception still counts.
        for (Throwable cause = exception.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }

        return false;
    }
    /**
     * The values go straight into fields, not into arguments, so they live only on this object.
     */
    public static ExoPlayerFragment3 newInstance(int channelId, int volume) {
        ExoPlayerFragment3 fragment = new ExoPlayerFragment3();
        fragment.channelId = channelId;
        fragment.volume = volume;

        return fragment;
    }

    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        // Substitutes downloaded copies first, then checks every item; the first item that fails
        // any check makes the whole result empty, which play treats as nothing to do.
        DownloadTracker downloadTracker = DemoUtil.getDownloadTracker(getContext());

        mediaItems = createMediaItems(mediaItems, downloadTracker);

        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                this.showToast(R.string.error_cleartext_not_permitted);
                return Collections.emptyList();
            }

            // True means a storage permission request was issued, so playback is dropped for now,
            // without a toast.
            if (Util.maybeRequestReadExternalStoragePermission(getActivity(), mediaItem)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;

            if (drmConfiguration != null) {
                // Framework DRM needs API 18 or later.
                if (Util.SDK_INT < 18) {
                    this.showToast(R.string.error_drm_unsupported_before_api_18);
                    return Collections.emptyList();
                }

                if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    this.showToast(R.string.error_drm_unsupported_scheme);
                    return Collections.emptyList();
                }
            }
        }

        return mediaItems;
    }
    private void play(List<MediaItem> mediaItems) {
        // Hides the fallback image that the error listener shows when it gives up.
        if(defaultImageView != null && defaultImageView.getVisibility() == View.VISIBLE){
            defaultImageView.setVisibility(View.GONE);
        }
        try{
            if(player != null){
                // The old player is released before a new one is built, so two never decode at
                // once.
                player.release();
            }
            this.mediaItems = createMediaItems(mediaItems);
            // Empty means a check in createMediaItems failed, so no player is built.
            if (this.mediaItems.isEmpty()) {
                return;
            }


            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(requireContext(), true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this.dataSourceFactory);
            trackSelector = new DefaultTrackSelector(requireContext());
            // Applies the saved or default parameters, which onCreateView must set first.
            trackSelector.setParameters(trackSelectorParameters);

            this.player = (new SimpleExoPlayer.Builder(requireContext(), renderersFactory))
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            this.player.addListener(new PlayerEventListener());
            this.playerView.setPlayer(this.player);
            this.playerView.setControllerAutoShow(false);
            this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            this.playerView.setTransitionName("");
            this.player.setPlayWhenReady(true);
            this.player.setMediaItems(this.mediaItems, false);
            this.player.prepare();

            //Setting Volume
            this.setVolume(this.volume);
        }catch (Exception ex){
            // Any failure while building is logged and swallowed; playback simply does not start.
            Log.e("error", "player_error");
            ex.printStackTrace();
        }


    }
    private  void playChannel(String url, int streamId) {
        // A fresh list on each call, so only the newest channel is kept for onResume.
        channelMediaItems = new ArrayList<>();
        // With an empty extension override the type is inferred from the URL path; a ".ts" path is
        // not an adaptive format, so this yields null and the default source factory treats the
        // stream as progressive.
        String mimeType =
                Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));

        MediaItem.Builder builder = new MediaItem.Builder();
        builder
                .setUri(Uri.parse(url))
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle("title")
                        .build())
                .setMimeType(mimeType);
        channelMediaItems.add(builder.build());
        play(channelMediaItems);


    }
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tv_fragment_exo_player, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        defaultImageView = rootView.findViewById(R.id.def_lay);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        dataSourceFactory = DemoUtil.createDataSourceFactory(getContext());
        // The identity check installs the handler once per process, even as fragments are
        // recreated.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Saved parameters win; otherwise defaults keep the text renderer enabled.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_TRACK_SELECTOR_PARAMETERS)){
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        }else{
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext()).setRendererDisabled(C.TRACK_TYPE_TEXT, false).build();

        }

        preferenceHelper = new SharedPreferenceHelper(getContext());
        // Playback starts here, before the view is attached, using the channelId set by
        // newInstance.
        startLiveStream(channelId);

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
    }

    public void onPause() {
        super.onPause();
        this.releasePlayer();
    }

    public void onResume() {
        super.onResume();
        // onPause released the player: the last channel plays again.
        if (this.player == null) {
            this.play(this.channelMediaItems);
        }
    }

    public void onStop() {
        super.onStop();
        this.releasePlayer();
    }
    public void releasePlayer() {
        // Stops, releases and clears the field; the null check lets pause, stop and destroy each
        // call this in turn.
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }

    }

    private class PlayerEventListener implements Player.EventListener {
        private PlayerEventListener() {
            super();
        }

        /**
         * ENDED on a live feed means the stream stopped, so it is torn down and rebuilt from the
         * same channel URL. READY clears the retry count, so only consecutive failures add up.
         */
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) { // restart the live stream
                ExoPlayerFragment3.this.releasePlayer();
                playLiveStream(ExoPlayerFragment3.this,channelId);
            } else if (state == Player.STATE_READY) {
                ExoPlayerFragment3.this.retryCount = 0;
            }

        }

        public void onPlayerError(@NonNull ExoPlaybackException error) {
            // Falling behind the live window does not count as a retry; the stream is rebuilt at
            // once.
            if (isBehindLiveWindowError(error)) {
                Log.e("bindError", "bind_error");
                releasePlayer();
                playLiveStream(ExoPlayerFragment3.this,channelId);
            } else {
                // Counting from 0, errors one to four each retry and raise the count to 4; the
                // fifth error in a row finds 4, gives up and shows the image.
                if (retryCount > 3) {
                    releasePlayer();

                    //Display default image when error occurred
                    defaultImageView.setVisibility(View.VISIBLE);
                } else {
                    ++retryCount;
                    releasePlayer();
                    playLiveStream(ExoPlayerFragment3.this,channelId);
                }
            }

        }

    }

    /**
     * Only VISIBLE and GONE are applied; INVISIBLE or any other value leaves the view unchanged,
     * as does a call before onCreateView.
     */
    public void setViewVisibility(int visibility){
        if(playerView != null){
            if(visibility == View.VISIBLE){
                playerView.setVisibility(View.VISIBLE);
            }else{
                if (visibility == View.GONE){
                    playerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setVolume(int vol){
        // Without a player the call is ignored and the stored volume keeps its old value.
        if(player != null){
            volume = vol;
            player.setVolume(vol);
        }
    }

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Uses getContext, so the fragment must be attached.
     */
    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
