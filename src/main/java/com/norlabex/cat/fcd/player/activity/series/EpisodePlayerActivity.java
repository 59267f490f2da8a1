/*
 * Plays a series of episodes full screen with ExoPlayer, controlled by touch or a remote's D-pad,
 * and remembers where each episode was left. onCreate reads the episode list from the intent and
 * the starting index from preferences. playMovie then builds a one-item playlist and either
 * prepares the player at once or first asks whether to resume from a stored position.
 * releaseMediaPlayer saves the position and tears the player down, and preparePlayer, the
 * lifecycle callbacks, episode switching and error handling all call it. A shared Handler runs
 * three self-rescheduling chains: the one-second clock and seek-bar refresh, a short delay before
 * the controls first appear, and a countdown that hides them again after inactivity.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.helper.ExoHelper;
import com.norlabex.cat.fcd.player.dlg.ExitDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Episode;
import com.norlabex.cat.fcd.player.model.PositionModel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.players.DemoUtil;
import com.norlabex.cat.fcd.player.players.DownloadTracker;
import com.norlabex.cat.fcd.player.utils.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import es.dmoral.toasty.Toasty;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the player, the overlay state and the episode cursor; it listens to its own seek bar so
 * that the end of a drag becomes a seek.
 */
public class EpisodePlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public SharedPreferenceHelper preferenceHelper;

    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.txt_start_time)
    TextView txt_start_time;
    @BindView(R.id.txt_end_time)
    TextView txt_end_time;
    @BindView(R.id.txt_name)
    TextView txt_name;
    @BindView(R.id.main_lay)
    ConstraintLayout main_lay;
    @BindView(R.id.image_previous)
    ImageView image_previous;
    @BindView(R.id.image_rewind)
    ImageView image_rewind;
    @BindView(R.id.image_play)
    ImageView image_play;
    @BindView(R.id.image_forward)
    ImageView image_forward;
    @BindView(R.id.image_next)
    ImageView image_next;
    @BindView(R.id.image_track)
    ImageView image_subtitle;
    @BindView(R.id.image_audio)
    ImageView image_audio;
    @BindView(R.id.btn_back)
    ImageButton btn_back;

    /**
     * Main-thread handler shared by the clock task and both countdowns; the lifecycle callbacks
     * clear all of its messages at once with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler();
    /**
     * True while the controls are hidden and the video fills the layout; set by setFull and
     * movieTimerTick, and read by key handling and onResume to decide what to do.
     */
    public boolean fullScreen;
    public User user;
    public Episode episode;

    /**
     * Extra seconds for the next seek step; seekForward and seekRewind add 30, use it and reset it
     * to 0, so it is 0 between presses.
     */
    public long seekSeconds;

    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DefaultTrackSelector trackSelector;
    /**
     * Last track group array passed to onTracksChanged; it is compared by reference so the
     * unsupported-track toasts appear once per new set of tracks, and it is reset to null for each
     * new player.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private SimpleExoPlayer player;
    /**
     * Resume prompt created by playMovie; onResume checks it so that no player is built behind a
     * prompt that is still open.
     */
    private Dialog resumeDlg;
    public PlayerView playerView;
    /**
     * Media items for the current episode; playMovie replaces it with a one-item list, and
     * preparePlayer and the resume dialog read it.
     */
    public ArrayList playlist;
    public List episodes;
    public Runnable showTicker;
    public Runnable movieTicker;
    /**
     * Ticks left before the controls first appear after an episode starts; showTimer sets it to 3
     * and it drops once a second.
     */
    public int showCountdown;
    /**
     * Ticks left before the controls hide again; updateTimer resets it to 10 on every interaction,
     * and the overlay hides once it is below zero.
     */
    public int movieCountdown;
    /**
     * Position of the current episode in episodes; the next and previous steps keep it between 0
     * and size - 1 and write it to preferences.
     */
    public int episodeIndex;

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_AUTO_PLAY = "auto_play";

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        // The screen stays on during playback, and the fullscreen flag hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = false;
        seekSeconds = 0;
        episodeIndex = 0;
        playlist = new ArrayList();
        user=new User();
        episode=new Episode();

        // Binding must follow setContentView so that the annotated views exist; every listener set
        // below relies on them.
        ButterKnife.bind(this);

        preferenceHelper = new SharedPreferenceHelper(this);

        playerView = (PlayerView) findViewById(R.id.player_view);
        // Let the volume keys control the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Embedded subtitle styles are ignored, so cues use the style below: yellow text with no
        // background, window or edge.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        CaptionStyleCompat captionStyleCompat=new CaptionStyleCompat(Color.YELLOW, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyleCompat);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        // The shared cookie manager becomes the process-wide default only when another handler is
        // installed, so repeated creations leave it in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TRACK_SELECTOR_PARAMETERS)) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            // Without saved parameters, the renderer at index 3 starts disabled. When the bundle
            // holds them, they are used instead.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ this)
                    .setRendererDisabled(3, true)
                    .build();
        }

        // The episode list arrives as JSON in the "episodes" extra, and the stored series position
        // picks the entry to open, so the activity reopens on the last episode played.
        episodes= Episode.fromJson(getIntent().getStringExtra("episodes"));
        episodeIndex=preferenceHelper.getSharedPreferenceSeriesPosition();
        episode=(Episode) episodes.get(episodeIndex);

        // The user must be loaded before playMovie, which passes it to Episode.getUrl to build the
        // stream address.
        user = preferenceHelper.getSharedPreferenceUser();
        playMovie(episode);

        image_play.setOnClickListener(this::onPlayClick);
        seekBar.setOnSeekBarChangeListener(this);

        image_forward.setOnClickListener(this::onForwardClick);

        image_rewind.setOnClickListener(this::onRewindClick);

        image_next.setOnClickListener(this::onNextClick);

        image_previous.setOnClickListener(this::onPreviousClick);

        image_audio.setOnClickListener(this::onAudioClick);

        image_subtitle.setOnClickListener(this::onSubtitleClick);

        btn_back.setOnClickListener(this::onBackClick);

        image_forward.setOnFocusChangeListener(this::onForwardFocusChanged);
        image_audio.setOnFocusChangeListener(this::onAudioFocusChanged);
        image_next.setOnFocusChangeListener(this::onNextFocusChanged);
        image_play.setOnFocusChangeListener(this::onPlayFocusChanged);
        image_previous.setOnFocusChangeListener(this::onPreviousFocusChanged);
        image_rewind.setOnFocusChangeListener(this::onRewindFocusChanged);
        image_subtitle.setOnFocusChangeListener(this::onSubtitleFocusChanged);
        txt_name.setText(episode.getTitle());
        // Any pending clock tick is dropped before a new one is posted, so only one refresh chain
        // runs.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        // The episode starts with the controls hidden; showTimer shows them after about 3 s, and
        // the hide countdown then takes over.
        setFull(true, true);
        showTimer();
        FullScreencall();
    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe shows the system bars only for
     * a moment; onResume calls it again because the system can clear these flags.
     */
    public void FullScreencall() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onDestroy() {
        // The release stores the playback position, and clearing the handler stops every tick from
        // touching views after the activity is gone.
        super.onDestroy();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Up to API 23 the player is released when the activity pauses; from API 24 on, onStop
        // does it, so a paused but still visible activity keeps playing.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onUserLeaveHint() {
        // Release the player when the user leaves the activity.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before API 24, or when no player exists, a new player is built from playlist.
        // setMediaItems resets the position, so this starts the current episode from its
        // beginning. The stored resume position is offered only through the dialog in playMovie,
        // whose buttons start playback while it is open.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null) && (resumeDlg == null || !resumeDlg.isShowing())) {
            preparePlayer(playlist);
            if (playerView != null) {
                playerView.onResume();
            }
            // onStop/onPause cleared the handler, so the clock and the hide countdown start again.
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
            if (!fullScreen) {
                updateTimer();
            }
        }
        FullScreencall();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity shows the controls with play focused and restarts the hide
        // countdown; returning false leaves the event unconsumed.
        setFull(false, true);
        updateTimer();
        return false;
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void seekForward() {
        if (player != null) {
            long seekPos = this.player.getCurrentPosition();
            long seekMax = this.player.getDuration();
            // Each press moves 30 s. seekSeconds goes back to 0 after the seek, so presses do not
            // accumulate. With less than 30 s left it seeks to 10 ms before the end.
            this.seekSeconds = this.seekSeconds + 30;

            // For example, at 100000 ms in a 120000 ms video, 100000 + 30000 exceeds the duration,
            // so the seek goes to 119990; at 50000 ms it goes to 80000.
            if(seekMax < (seekPos + this.seekSeconds * 1000)){
                this.player.seekTo(seekMax - 10);
            } else {
                this.player.seekTo(  (seekPos + (this.seekSeconds * 1000) ) ) ;
            }

            this.seekSeconds = 0;
            updateProgressBar();
            // Seeking shows the controls without moving focus, so the pressed button keeps it, and
            // restarts the hide countdown.
            setFull(false, false);
            updateTimer();
        }
    }

    private void seekRewind() {
        if (player != null) {
            long seekPos = this.player.getCurrentPosition();
            this.seekSeconds = this.seekSeconds + 30;

            // For example, at 45000 ms the seek goes to 15000; at 20000 ms, less than 30000 ms in,
            // it goes to 1 ms instead of a negative position.
            if(seekPos < (this.seekSeconds * 1000)){
                this.player.seekTo(1);
            } else {
                this.player.seekTo(  (seekPos - (this.seekSeconds * 1000) ) ) ;
            }

            this.seekSeconds = 0;
            updateProgressBar();
            setFull(false, false);
            updateTimer();
        }
    }

    /**
     * Shows or hides the overlay. When hidden, the two guidelines move to the layout edges, 0 and
     * 1; when shown, they move to 15% and 80%, and every control, timer text and the seek bar
     * follow. isButtonFocused matters only when showing: it puts focus on play so that D-pad
     * navigation starts there.
     */
    private void setFull(boolean isFull, boolean isButtonFocused) {
        fullScreen = isFull;
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints keeps the rest of the layout and changes only the two
        // guidelines.
        constraintSet.clone(this.main_lay);

        if (isFull) {
            constraintSet.setGuidelinePercent(R.id.guideline18, 0);
            constraintSet.setGuidelinePercent(R.id.guideline17, 1);
        } else {
            constraintSet.setGuidelinePercent(R.id.guideline18, 0.15f);
            constraintSet.setGuidelinePercent(R.id.guideline17, 0.8f);
        }

        constraintSet.applyTo(this.main_lay);
        if (fullScreen) {
            txt_start_time.setVisibility(View.GONE);
            txt_end_time.setVisibility(View.GONE);
            image_audio.setVisibility(View.GONE);
            image_subtitle.setVisibility(View.GONE);
            image_previous.setVisibility(View.GONE);
            image_rewind.setVisibility(View.GONE);
            image_next.setVisibility(View.GONE);
            image_forward.setVisibility(View.GONE);
            image_play.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
        } else {
            txt_start_time.setVisibility(View.VISIBLE);
            txt_end_time.setVisibility(View.VISIBLE);
            image_audio.setVisibility(View.VISIBLE);
            image_subtitle.setVisibility(View.VISIBLE);
            image_previous.setVisibility(View.VISIBLE);
            image_rewind.setVisibility(View.VISIBLE);
            image_next.setVisibility(View.VISIBLE);
            image_forward.setVisibility(View.VISIBLE);
            image_play.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            if (isButtonFocused) {
                image_play.requestFocus();
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            // The clock task is stopped first so that it cannot overwrite the bar between the seek
            // and its restart; updateProgressBar posts it again after 100 ms.
            handler.removeCallbacks(mUpdateTimeTask);

            long totalDuration = player.getDuration();
            // Utils.progressToTimer turns the bar's progress into a position in milliseconds
            // against the total duration.
            long currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            player.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing to do
    }

    /**
     * Reacts to the player reaching the end, failing, or reporting new tracks; preparePlayer
     * attaches a new instance to each player it builds.
     */
    public class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end the position is close to the duration, so the 60 s rule in
            // releaseMediaPlayer stores no new entry; playback then moves on to the next episode.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                playNextMovie();
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException e) {
            // After an error the player is released, with the position stored if more than 60 s
            // remained. With player null, the next onResume builds a new one.
            releaseMediaPlayer();
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(
                @NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
            // Reference comparison: the same array reported again produces no repeated toasts.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_TEXT)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_text);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Turns playback errors into on-screen text. Decoder initialization failures get specific text
     * depending on whether querying decoders failed, a secure decoder was required, or a codec was
     * found but could not be created. Every other error gets the generic message, and the integer
     * in the pair is always 0.
     */
    public class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        @NonNull
        public Pair<Integer, String> getErrorMessage(@NonNull ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Scans the stored entries in order and returns the position of the first whose name matches
     * without regard to case, or -1 when none does. releaseMediaPlayer inserts new entries at the
     * front, so the first match is the most recent save.
     */
    private long getRecentPosition(String name){
        long lastPos = -1;
        for (PositionModel positionModel : preferenceHelper.getPositionModel()) {
            if(positionModel.getName().equalsIgnoreCase(name)){
                lastPos = positionModel.getPosition();
                break;
            }
        }
        return  lastPos;
    }

    /**
     * Returns the stored list without the entries whose name equals the given one; case matters
     * here, unlike getRecentPosition.
     */
    private List<PositionModel> checkAddedRecent(PositionModel positionModel){
        List<PositionModel> positionModels = preferenceHelper.getPositionModel();
        // Entries are removed through the iterator, which is the only way to drop elements during
        // this loop without a ConcurrentModificationException.
        Iterator<PositionModel> iterator = positionModels.iterator();

        while (iterator.hasNext()) {
            if ((iterator.next().getName()).equals(positionModel.getName())) {
                iterator.remove();
            }
        }
        return positionModels;
    }

    private List<MediaItem> createMediaItems(List<MediaItem> list) {
        // Downloaded items are swapped in first, and then each item is checked in order; the first
        // item that fails a check decides the result.
        List<MediaItem> mediaItems = createMediaItems(list, DemoUtil.getDownloadTracker(/* context= */ this));
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);

            // A cleartext URL the platform does not permit, or unsupported DRM, shows a toast and
            // closes the activity; the empty list makes preparePlayer stop without building a
            // player.
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            // This call returns true when it had to ask for the storage permission; the empty list
            // means no player is built on this pass, and the activity stays open.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, mediaItem)) {

                return Collections.emptyList();
            }

            // checkNotNull throws for an item without playback properties; items built with a URI,
            // as in playMovie, carry them.
            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    finish();
                    return Collections.emptyList();
                }
            }
        }
        return mediaItems;
    }

    /**
     * Returns a list of media items created from {@code mediaItems}, replacing each item that the
     * provided {@link DownloadTracker} has downloaded with its downloaded version.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> updatedMediaItems = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            MediaItem currentItem;

            // Update the URI and other information if the media item is downloaded.
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.playbackProperties).uri);

            if (downloadRequest != null) {
                // The media item has been downloaded.
                currentItem = item.buildUpon()
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item))
                        .build();
            } else {
                // The media item is not downloaded.
                currentItem = item;
            }
            updatedMediaItems.add(currentItem);
        }
        return updatedMediaItems;
    }

    @Nullable
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    public void releaseMediaPlayer() {
        if (player != null) {
            // The position is stored only when more than 60 s remain; for example, 100000 of
            // 200000 ms is stored, but 150000 is not because 210000 is not below 200000. An
            // unknown duration is reported as a negative value, so nothing is stored then.
            if(player.getCurrentPosition() + 60000 < player.getDuration()){

                PositionModel positionModel = new PositionModel();
                positionModel.setName(episode.getTitle());
                positionModel.setPosition(player.getCurrentPosition());

                // Older entries under the same title are dropped and the new one goes first, so
                // each title keeps one entry and getRecentPosition finds the latest.
                List<PositionModel> positionModels = checkAddedRecent(positionModel);
                positionModels.add(0, positionModel);
                preferenceHelper.setSharedPreferencePositionModel(positionModels);
            }

            player.release();
            // Nulling both fields marks that no player exists; playback controls, the track
            // dialogs and onResume all test for null.
            player = null;
            trackSelector = null;
        }
    }

    /**
     * The release at the top saves the position and leaves player null, so the build branch runs
     * on every call and each preparation gets a new player. The track selector takes the current
     * parameters, and playWhenReady starts playback once buffered. When createMediaItems returns
     * an empty list, the method returns and player stays null.
     */
    public final void preparePlayer(List list) {
        releaseMediaPlayer();
        if (player == null) {
            mediaItems = createMediaItems(list);
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory =
                    DemoUtil.buildRenderersFactory(/* context= */ this, true);
            MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            trackSelector = new DefaultTrackSelector(/* context= */ this);
            trackSelector.setParameters(trackSelectorParameters);
            lastSeenTrackGroupArray = null;
            player =
                    new SimpleExoPlayer.Builder(/* context= */ this, renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // With handleAudioFocus set, the player requests audio focus itself and reacts when
            // other apps take it.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
        // resetPosition starts at the default position, so a caller that wants a resume point must
        // seek afterwards, as the resume dialog does.
        player.setMediaItems(mediaItems, /* resetPosition= */ true);
        player.prepare();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; key-up events and every other key go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // While the controls are hidden, the center key shows them and is consumed so it
                // does not also click the focused button; while they are shown, it passes through
                // as a click.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (fullScreen) {
                        setFull(false, true);
                        updateTimer();
                        return true;
                    }
                    break;

                // With the controls shown, Back hides them and is consumed. With them hidden, it
                // saves the position and finishes, then the break passes the key on to the default
                // handling too.
                case KeyEvent.KEYCODE_BACK:
                    if (!fullScreen) {
                        setFull(true, true);
                        return true;
                    } else {
                        releaseMediaPlayer();
                        finish();
                        break;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Refreshes the elapsed time, the total time and the seek bar once a second.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // The loop stops only when progress is exactly 99; otherwise it reposts every second. Any
        // exception, such as dereferencing player after it was released to null, is caught and the
        // task reposts, so the loop keeps running until the handler is cleared.
        public void run() {

            try {
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();

                // Displaying Total Duration time
                txt_end_time.setText("/" + Utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                txt_start_time.setText("" + Utils.milliSecondsToTimer(currentDuration));
                // Updating progress bar
                int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                seekBar.setProgress(progress);


                if (progress == 99) {
                    handler.removeCallbacks(mUpdateTimeTask);

                } else {
                    handler.postDelayed(this, 1000);

                }
            } catch (Exception e) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void updateProgressBar() {
        // Posts the first tick after 100 ms but removes no pending tick, so callers remove
        // mUpdateTimeTask first to avoid two chains.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private void updateTimer() {
        // A pending tick of an earlier countdown is removed, so only one chain counts down.
        handler.removeCallbacks(movieTicker);
        // The first tick runs at once: ticks at 0 to 10 s count 10 down to -1, and the tick at
        // about 11 s hides the controls.
        movieCountdown = 10;
        this.movieTicker = this::movieTimerTick;
        this.movieTicker.run();
    }

    private void showTimer() {
        // Traced: ticks at 0, 1 and 2 s count 3 down to 0, and the tick at about 3 s finds 0,
        // shows the controls with play focused and starts the hide countdown.
        showCountdown = 3;
        this.showTicker = this::showTimerTick;
        this.showTicker.run();
    }

    private void showTimerTick() {
        if (showCountdown == 0) {
            setFull(false, true);
            handler.removeCallbacks(movieTicker);
            updateTimer();
        } else {
            moveNextShowTicker();
        }
    }

    private void movieTimerTick() {
        // A negative count ends the chain without reposting, and the overlay hides only if it is
        // still shown.
        if (movieCountdown < 0) {
            if (!this.fullScreen) {
                fullScreen = true;
                setFull(true, true);
            }
        } else {
            movieNextTicker();
        }
    }

    private void moveNextShowTicker() {
        showCountdown -= 1;
        // postAtTime with uptime + 1000 schedules the next tick one second later on the handler's
        // clock. removeCallbacks matches by identity, so the field must hold the runnable that was
        // posted; that is why updateTimer removes it before replacing the field.
        long uptimeMillis = SystemClock.uptimeMillis() + 1000;

        handler.postAtTime(showTicker, uptimeMillis);
    }

    private void movieNextTicker() {
        movieCountdown -= 1;
        long uptimeMillis = SystemClock.uptimeMillis() + 1000;

        handler.postAtTime(movieTicker, uptimeMillis);
    }

    private void playMovie(Episode episode) {
        // The stream address depends on the loaded user. The content type inferred from the URI
        // picks an adaptive MIME type for DASH, HLS or SmoothStreaming, so the default media
        // source factory builds the matching source. Every item's metadata title is the literal
        // "title".
        String url=episode.getUrl(user);
        playlist = new ArrayList();
        int type = Util.inferContentType(Uri.parse(url), "");
        String mimeType = Util.getAdaptiveMimeTypeForContentType(type);
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build()).setMimeType(mimeType);

        playlist.add(builder.build());

        long recentPosition = getRecentPosition(episode.getTitle());

        // With a stored position, the player is built only after a button is pressed: resume seeks
        // to the saved position, skip starts from the beginning. Without one, playback starts at
        // once.
        if(recentPosition != -1){
            resumeDlg = new ExitDlg(this, getString(R.string.replay), new ExitDlg.DialogUpdateListener() {

                @Override
                public void OnUpdateNowClick(Dialog dialog) {
                    dialog.dismiss();
                    // Looked up at click time, before preparePlayer's release may store a new entry
                    // under this title.
                    long position = getRecentPosition(episode.getTitle());
                    preparePlayer(playlist);
                    player.seekTo(position);
                }

                @Override
                public void OnUpdateSkipClick(Dialog dialog) {
                    dialog.dismiss();
                    preparePlayer(playlist);
                }

            });
            resumeDlg.show();
        }else{
            preparePlayer(playlist);
        }
    }

    private void playNextMovie() {
        // The index stops at the last episode and is stored, so the next start of this activity
        // opens the same episode. The release saves the position under the episode being left.
        releaseMediaPlayer();
        // The index stops at the last episode, so Next on the final episode reloads that same
        // episode.
        if (episodeIndex < episodes.size() - 1) {
            episodeIndex++;
        }
        preferenceHelper.setSharedPreferenceSeriesPosition(episodeIndex);
        episode=(Episode) episodes.get(episodeIndex);
        playMovie(episode);
        txt_name.setText(episode.getTitle());
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        setFull(true, true);
        showTimer();
    }

    /**
     * Mirrors playNextMovie, but the index stops at 0, so Previous on the first episode reloads
     * it, with the resume prompt if a position was saved.
     */
    private void playPreviousMovie() {
        releaseMediaPlayer();
        if (episodeIndex > 0) {
            episodeIndex--;
        }
        preferenceHelper.setSharedPreferenceSeriesPosition(episodeIndex);
        episode=(Episode) episodes.get(episodeIndex);
        playMovie(episode);
        txt_name.setText(episode.getTitle());
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        setFull(true, true);
        showTimer();
    }

    private void onBackClick(View view) {
        // Saves the position before finishing, the same as Back with the controls hidden.
        releaseMediaPlayer();
        finish();
    }

    private void onForwardClick(View view) {
        seekForward();
    }

    private void onPlayClick(View view) {

        if (player != null) {
            // Only playWhenReady is toggled, so the player stays prepared; the icon shows the
            // action the next press will perform.
            if (this.player.getPlayWhenReady()) {
                this.player.setPlayWhenReady(false);
                image_play.setImageResource(R.drawable.icons_play);
            } else {
                this.player.setPlayWhenReady(true);
                image_play.setImageResource(R.drawable.icons_pause);
            }
        }
    }

    private void onRewindClick(View view) {
        seekRewind();
    }

    private void onPreviousClick(View view) {
        playPreviousMovie();
    }

    private void onNextClick(View view) {
        playNextMovie();
    }

    private void onForwardFocusChanged(View view, boolean hasFocus) {
        // Each control gaining focus restarts the hide countdown, so moving through the buttons
        // with the D-pad keeps the overlay visible; the other focus handlers below do the same.
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onPlayFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onRewindFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onNextFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onPreviousFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onSubtitleFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onAudioFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(movieTicker);
            updateTimer();
        }
    }

    private void onAudioClick(View view) {
        showAudioOptions();
    }

    private void onSubtitleClick(View view) {
        showSubtitlesOptions();
    }

    private void showAudioOptions() {
        // No track selector exists while no player does, e.g. after a playback error.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.audio);
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);
            // Adaptive selections are allowed when the renderer is a video renderer, or an audio
            // renderer while no video tracks exist.
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO
                    || (rendererType == C.TRACK_TYPE_AUDIO
                    && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_AUDIO);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);

            Dialog trackDialog = builder.build();

            trackDialog.setOnDismissListener(dialogInterface -> onAudioDialogDismiss(trackDialog, dialogInterface));

            // The window is non-focusable while it is shown, so showing it does not bring back the
            // system bars; the flag is cleared afterwards so the dialog's list can take D-pad
            // focus.
            trackDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            trackDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            trackDialog.show();

            trackDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // Without a player there is no mapped track info, so only an error toast appears.
            Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
        }

    }

    private void showSubtitlesOptions() {
        // No track selector exists while no player does, e.g. after a playback error.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.subtitles);
            // The dialog takes a renderer index, so the index of the text renderer is looked up.
            int rendererIndex = ExoHelper.textRendererIndex(mappedTrackInfo);
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            // The same rule as for audio, with a text renderer taking the audio renderer's place.
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_TEXT
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(this, title, trackSelector, rendererIndex);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            Dialog trackDialog = builder.build();

            trackDialog.setOnDismissListener(dialogInterface -> onSubtitlesDialogDismiss(trackDialog, dialogInterface));

            trackDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            trackDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            trackDialog.show();

            trackDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } else {
            // Without a player there is no mapped track info, so only an error toast appears.
            Toasty.error(getApplicationContext(), "No subtitles", Toast.LENGTH_LONG).show();
        }
    }

    private static void onAudioDialogDismiss(Dialog trackDialog, DialogInterface dialog) {

        // On dismiss, the dialog window is set non-focusable again and the immersive flags are
        // reapplied, the same window state it had before it was shown.
        trackDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        trackDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    private static void onSubtitlesDialogDismiss(Dialog trackDialog, DialogInterface dialog) {

        trackDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        trackDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    static {
        // Cookies are accepted only from the server that set them; this is set once when the class
        // loads, before onCreate installs the manager.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Adds nothing to the default handling; Android calls this only for configuration changes the
     * activity declares it handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
