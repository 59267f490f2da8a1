/*
 * Plays one title at a time from a movie list chosen by the intent's category id, using ExoPlayer
 * with its own overlay controls in place of the player view's controller. onCreate picks the list
 * and a stored index, then playMovie builds a one-item playlist and either offers to resume from a
 * saved position or calls startPlayback, which rebuilds the player from scratch.
 * releaseMediaPlayer is the only place the player is released and it stores the position per
 * title; lifecycle callbacks, next/previous, errors and end of playback all go through it. One
 * Handler drives three timers: the clock for the time labels and seek bar, a short delay before
 * the controls first appear, and a countdown that hides them again.
 */
package com.norlabex.cat.fcd.player.activity.movie;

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
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.dlg.ExitDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Movie;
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MoviePlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Every timer and ticker is posted here, so removeCallbacksAndMessages(null) in the teardown
     * paths stops all of them at once.
     */
    public final Handler handler = new Handler();
    /**
     * Installed as the process-wide default CookieHandler in onCreate; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * True means the controls are hidden and the video fills the layout; setFull is the usual
     * writer and the key, touch and timer handlers read it.
     */
    public boolean fullScreen = false;
    public User user = new User();
    public Movie currentMovie = new Movie();
    public PlayerView playerView;
    /**
     * Extra seconds added to each 30-second jump; both seek methods reset it to 0 after use, so
     * between calls it is 0.
     */
    public long seekOffset = 0;

    /**
     * showTicker and updateTicker are rebuilt on each start so handler.removeCallbacks can target
     * the pending instance; the two countdowns hold how many ticks remain.
     */
    public Runnable showTicker;
    public Runnable updateTicker;
    public int showCountdown;
    public int updateCountdown;
    /**
     * Index into movies of the title now playing, persisted in shared preferences on every
     * next/previous so onCreate can reopen the same title.
     */
    public int moviePosition = 0;
    /**
     * Holds the MediaItems for the current title; playMovie replaces it and startPlayback reads it
     * again on resume and when playback ends.
     */
    public ArrayList playlist = new ArrayList();
    public SharedPreferenceHelper preferenceHelper;
    public List movies;
    @BindView(R.id.image_play)
    ImageView image_play;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.txt_end_time)
    TextView txt_end_time;
    @BindView(R.id.txt_start_time)
    TextView txt_start_time;
    @BindView(R.id.image_forward)
    ImageView image_forward;
    @BindView(R.id.image_audio)
    ImageView image_audio;
    @BindView(R.id.image_next)
    ImageView image_next;
    @BindView(R.id.image_track)
    ImageView image_subtitle;
    @BindView(R.id.image_rewind)
    ImageView image_rewind;
    @BindView(R.id.image_previous)
    ImageView image_previous;
    @BindView(R.id.main_lay)
    ConstraintLayout main_lay;
    @BindView(R.id.txt_name)
    TextView txt_name;
    @BindView(R.id.btn_back)
    ImageButton btn_back;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems;
    private Dialog resumeDlg;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Refreshes the time labels and seek bar once a second. If the player is null after a release,
     * getDuration throws and the catch posts another try a second later, so the clock restarts on
     * its own once a new player exists.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {

                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();
                txt_end_time.setText("/" + Utils.milliSecondsToTimer(totalDuration));
                txt_start_time.setText(" " + Utils.milliSecondsToTimer(currentDuration));
                int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                // The task stops rescheduling itself only when the computed progress is exactly
                // 99; any other value keeps the one-second loop going.
                if (progress != 99)
                    handler.postDelayed(this, 1000);
                else
                    handler.removeCallbacks(mUpdateTimeTask);
            } catch (Exception e) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Returns the stored list without the entries whose name exactly equals the new model's name.
     */
    private List<PositionModel> checkAddedRecent(PositionModel model) {
        List<PositionModel> models = preferenceHelper.getPositionModel();
        // Entries are removed through the iterator, so the list from getPositionModel must support
        // removal. The name match here is exact and case-sensitive.
        Iterator<PositionModel> iterator = models.iterator();

        while (iterator.hasNext()) {
            PositionModel positionModel = iterator.next();
            if (positionModel.getName().equals(model.getName()))
                iterator.remove();

        }
        return models;
    }

    /**
     * For each item, if the download tracker has a request for its URI, the item is rebuilt from
     * that request (local URI, cache key, stream keys, DRM key set) while keeping the original DRM
     * request headers; other items pass through unchanged. checkNotNull throws for an item without
     * playback properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> range = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(
                    Assertions.checkNotNull(item.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                range.add(builder.build());
            } else {
                range.add(item);
            }
        }
        return range;
    }

    @Nullable
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    /**
     * Returns the first match in stored order. Because releaseMediaPlayer inserts new entries at
     * index 0, this is the most recently saved position. -1 means no entry.
     */
    private long getRecentPosition(String name) {
        List<PositionModel> models = preferenceHelper.getPositionModel();
        for (PositionModel model : models) {
            if (model.getName().equalsIgnoreCase(name))
                return model.getPosition();
        }
        return -1;
    }

    /**
     * Moving focus onto a control restarts the hide countdown, so the controls stay up while the
     * user navigates them.
     */
    private void onAudioFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    /**
     * releaseMediaPlayer runs first and leaves player null, so each call builds a new player and
     * track selector. The last known track selector parameters are applied to it, and
     * lastSeenTrackGroupArray is cleared so the unsupported-track toasts can show again. If the
     * checks in createMediaItems return an empty list, no player is built and player stays null.
     */
    public final void startPlayback(List playlist) {
        releaseMediaPlayer();
        if (player == null) {

            mediaItems = createMediaItems(playlist);
            if (mediaItems.isEmpty()) {
                return;
            }
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelectorParameters);
            lastSeenTrackGroupArray = null;

            player =
                    new SimpleExoPlayer.Builder(this, renderersFactory)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector)
                            .build();
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // With handleAudioFocus true, ExoPlayer requests and gives up audio focus itself and
            // pauses when focus is lost.
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        // resetPosition true starts from the default position. A resume seek must therefore come
        // after this call, as playMovie's dialog does.
        player.setMediaItems(mediaItems, /* resetPosition= */ true);
        player.prepare();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Show the controls again when they are hidden
                    if (fullScreen) {
                        setFull(false, true);
                        updateTimer();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Hide the controls first, leave the player when they are already hidden
                    if (!fullScreen) {
                        setFull(true, false);
                        return true;
                    } else {
                        this.releaseMediaPlayer();
                        finish();
                    }
                    break;

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles playWhenReady and swaps the icon to show the action the next press will take: the
     * play icon while paused, the pause icon while playing.
     */
    private void onPlayPauseClick(View v) {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                image_play.setImageResource(R.drawable.icons_play);
            } else {
                player.setPlayWhenReady(true);
                image_play.setImageResource(R.drawable.icons_pause);
            }
        }
    }

    private void onForwardClick(View v) {
        seekForward();
    }

    private void onRewindClick(View v) {
        seekRewind();
    }

    private void onNextClick(View v) {
        playNextMovie();
    }

    private void onPreviousClick(View v) {
        playPreviousMovie();
    }

    private void onBackClick(View v) {
        releaseMediaPlayer();
        finish();
    }

    private void onAudioClick(View v) {
        showAudioTracksList();
    }

    private void onSubtitleClick(View v) {
        showSubTracksList();
    }

    private void onPlayFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    private void onForwardFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    private void onRewindFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    private void onNextFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    private void onPreviousFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    /**
     * The position is saved only when more than a minute remains. For example, a 90-minute title
     * stopped at 85 minutes is saved, but one stopped at 89:30 is not. A new entry replaces any
     * entry with the same name and goes to the front of the list. Then the player is released and
     * both player and trackSelector are nulled, which the null checks elsewhere depend on.
     */
    public void releaseMediaPlayer() {
        if (player != null) {
            if (player.getCurrentPosition() + 1000 * 60 < player.getDuration()) {
                PositionModel positionModel = new PositionModel();
                positionModel.setName(currentMovie.getName());
                positionModel.setPosition(player.getCurrentPosition());
                List<PositionModel> list = checkAddedRecent(positionModel);
                list.add(0, positionModel);
                preferenceHelper.setSharedPreferencePositionModel(list);
            }
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Up to API 23 the player is released in onPause, and from API 24 in onStop. The player lives
     * through the visible-but-paused state only on newer APIs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (playerView != null) {
                playerView.onPause();
            }
            releaseMediaPlayer();
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24+ the player built in onCreate still exists on the first resume, so playback is
        // only restarted after onStop released it. While the resume dialog is open, its buttons
        // start playback.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null) && (resumeDlg == null || !resumeDlg.isShowing())) {

            startPlayback(playlist);
            if (playerView != null)
                playerView.onResume();
            // onStop/onPause cleared the handler, so the clock and the hide countdown start again.
            handler.removeCallbacks(mUpdateTimeTask);
            updateProgressBar();
            if (!fullScreen)
                updateTimer();
        }
        Utils.FullScreenCall(this);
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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Dragging the bar seeks only when the touch ends. The clock task is removed before the seek
     * and posted again afterwards, so only one copy of it runs.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = player.getDuration();
            // Converts the bar's progress back to a position in milliseconds with
            // Utils.progressToTimer against the total duration.
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            player.seekTo(currentPosition);
            updateProgressBar();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        // Keeps the screen on for the whole activity and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        preferenceHelper = new SharedPreferenceHelper(this);
        playerView = findViewById(R.id.player_view);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The player view's own controller is off; the overlay views bound above provide all
        // controls.
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        // Subtitles use yellow text with no background, window or edge. Embedded styles are
        // ignored, so this style always applies.
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.YELLOW, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyle);
        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TRACK_SELECTOR_PARAMETERS)) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(/* context= */ this);
            // Without saved parameters the renderer at index C.TRACK_TYPE_TEXT (3) starts
            // disabled. Parameters saved in the bundle are used instead.
            trackSelectorParameters = builder.setRendererDisabled(C.TRACK_TYPE_TEXT, true).build();
        }
        // The id selects the list: 1000 gives all movies sorted by compareMoviesByAdded and cut to
        // the first 20, 2000 gives all movies sorted by compareMoviesByAddedDesc with no cap, 3000
        // gives favourites, and any other value, including the default 0, is passed to
        // getMovieByCategory.
        int categoryId = getIntent().getIntExtra("category_id", 0);
        if (categoryId == 1000) {
            movies = MasterMindsApp.getMovies();
            Collections.sort(movies, (Comparator<Movie>) MoviePlayerActivity::compareMoviesByAdded);
            if (movies.size() > 20) {
                // subList returns a view backed by the sorted list, not a copy.
                movies = movies.subList(0, 20);
            }
        } else if (categoryId == 2000) {
            movies = MasterMindsApp.getMovies();
            Collections.sort(movies, (Comparator<Movie>) MoviePlayerActivity::compareMoviesByAddedDesc);

        } else if (categoryId == 3000)
            movies = MasterMindsApp.getFavMovies();
        else
            movies = MasterMindsApp.getMovieByCategory(categoryId);

        // The stored index must be valid for the chosen list, or get throws
        // IndexOutOfBoundsException. user is loaded before playMovie because the stream URL is
        // built from it.
        moviePosition = preferenceHelper.getSharedPreferenceMoviePosition();
        currentMovie = (Movie) movies.get(moviePosition);
        user = preferenceHelper.getSharedPreferenceUser();

        playMovie(currentMovie);

        image_play.setOnClickListener(this::onPlayPauseClick);
        seekBar.setOnSeekBarChangeListener(this);
        image_forward.setOnClickListener(this::onForwardClick);
        image_rewind.setOnClickListener(this::onRewindClick);
        image_next.setOnClickListener(this::onNextClick);
        image_previous.setOnClickListener(this::onPreviousClick);

        image_forward.setOnFocusChangeListener(this::onForwardFocusChanged);
        image_audio.setOnFocusChangeListener(this::onAudioFocusChanged);
        image_next.setOnFocusChangeListener(this::onNextFocusChanged);
        image_play.setOnFocusChangeListener(this::onPlayFocusChanged);
        image_previous.setOnFocusChangeListener(this::onPreviousFocusChanged);
        image_rewind.setOnFocusChangeListener(this::onRewindFocusChanged);
        image_subtitle.setOnFocusChangeListener(this::onSubtitleFocusChanged);
        btn_back.setOnClickListener(this::onBackClick);
        image_audio.setOnClickListener(this::onAudioClick);
        image_subtitle.setOnClickListener(this::onSubtitleClick);

        txt_name.setText(currentMovie.getName());
        // The controls start hidden (setFull true), and showTimer then brings them up after its
        // countdown.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        setFull(true, true);
        showTimer();
    }

    /**
     * Posts the clock task after 100 ms. Callers remove any pending copy first so that two
     * one-second loops do not run together.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }


    private static int compareMoviesByAdded(Movie o1, Movie o2) {
        return o2.getAdded().compareTo(o1.getAdded());
    }

    private static int compareMoviesByAddedDesc(Movie o1, Movie o2) {
        return o2.getAdded().compareTo(o1.getAdded());
    }

    /**
     * Builds a single MediaItem for the title's URL. The MIME type is set only for adaptive
     * formats inferred from the URI; for other URIs ExoPlayer's lookup gives null and the media
     * source factory detects the format itself.
     */
    private void playMovie(final Movie movie) {
        final String url = movie.getUrl(user);
        playlist = new ArrayList<>();

        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url),
                ""));
        MediaItem.Builder builder = new MediaItem.Builder();
        builder
                .setUri(Uri.parse(url))
                .setMediaMetadata(
                        new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(mimeType);


        playlist.add(builder.build());

        // With a saved position, playback waits for the dialog. Its buttons either resume at the
        // saved position or start from the beginning. Without one, playback starts at once.
        if (getRecentPosition(movie.getName()) != -1) {
            resumeDlg = new ExitDlg(this, getString(R.string.replay), new ExitDlg.DialogUpdateListener() {
                @Override
                public void OnUpdateNowClick(Dialog dialog) {
                    dialog.dismiss();
                    // Read before startPlayback, whose release may store a new entry under this
                    // name. The seek must follow startPlayback because setMediaItems reset the
                    // position. The name is matched without regard to case.
                    long position = getRecentPosition(movie.getName());
                    startPlayback(playlist);
                    player.seekTo(position);
                }

                @Override
                public void OnUpdateSkipClick(Dialog dialog) {
                    dialog.dismiss();
                    startPlayback(playlist);
                }
            });
            resumeDlg.show();
        } else {
            startPlayback(playlist);

        }
    }

    /**
     * Sequence: save and release the current title, move the index, persist it, start the new
     * title, then reset the clock, hide the controls and schedule them to reappear.
     */
    private void playNextMovie() {
        // Clamps at both ends. On the last title, next replays the same title, and previous does
        // the same on the first. The release saves the position under the title being left.
        releaseMediaPlayer();
        if (moviePosition < movies.size() - 1) {
            moviePosition += 1;

        }
        preferenceHelper.setSharedPreferenceMoviePosition(moviePosition);
        currentMovie = (Movie) movies.get(moviePosition);
        playMovie(currentMovie);
        txt_name.setText(currentMovie.getName());
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        setFull(true, true);
        showTimer();
    }

    private void playPreviousMovie() {
        releaseMediaPlayer();
        if (moviePosition > 0) {
            moviePosition -= 1;

        }
        preferenceHelper.setSharedPreferenceMoviePosition(moviePosition);
        currentMovie = (Movie) movies.get(moviePosition);
        playMovie(currentMovie);
        txt_name.setText(currentMovie.getName());
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        setFull(true, true);
        showTimer();
    }

    /**
     * Each press jumps 30 seconds. Example: at 100 000 ms of 120 000 ms, 100 000 + 30 000 exceeds
     * the duration, so the seek goes to 119 990, 10 ms before the end. The controls are shown
     * without moving focus, and the hide countdown restarts.
     */
    private void seekForward() {
        if (player != null) {
            long position = player.getCurrentPosition(), duration = player.getDuration();
            long seekSeconds = seekOffset += 30;
            if (duration < position + seekSeconds * 1000) player.seekTo(duration - 10);
            else player.seekTo(seekSeconds * 1000 + position);
            seekOffset = 0;
            updateProgressBar();
            setFull(false, false);
            updateTimer();
        }

    }

    /**
     * Example: at 20 000 ms, 20 000 is below 30 000, so the seek goes to 1 ms. Otherwise it moves
     * back by exactly 30 seconds.
     */
    private void seekRewind() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long seekSeconds = seekOffset += 30;
            if (position < seekSeconds * 1000) player.seekTo(1);
            else player.seekTo(position - seekSeconds * 1000);
            seekOffset = 0;
            updateProgressBar();
            setFull(false, false);
            updateTimer();
        }
    }

    /**
     * Hiding moves the two guidelines to 0 and 1 so the content spans the layout, and sets every
     * control to GONE. Showing sets them to 0.15 and 0.8 and makes the controls visible. focus
     * matters only when showing, and then moves focus to the play button.
     */
    private void setFull(boolean fullScreen, boolean focus) {
        this.fullScreen = fullScreen;
        ConstraintSet set = new ConstraintSet();
        set.clone(main_lay);
        if (fullScreen) {
            set.setGuidelinePercent(R.id.guideline18, 0f);
            set.setGuidelinePercent(R.id.guideline17, 1.0f);
        } else {
            set.setGuidelinePercent(R.id.guideline18, 0.15f);
            set.setGuidelinePercent(R.id.guideline17, 0.8f);
        }
        set.applyTo(main_lay);
        if (this.fullScreen) {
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
            if (focus) image_play.requestFocus();
        }
    }

    private void showAudioTracksList() {
        @Nullable
        // No track selector exists while no player does, e.g. after a playback error.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.audio);

            // C.TRACK_TYPE_AUDIO is passed where a renderer index is expected, both here and to
            // the dialog builder. Adaptive selection is allowed for a video renderer, or for an
            // audio renderer when no video tracks are mapped.
            int rendererType = mappedTrackInfo.getRendererType(C.TRACK_TYPE_AUDIO);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, title, trackSelector, C.TRACK_TYPE_AUDIO);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            Dialog dialog = builder.build();
            dialog.setOnDismissListener(dialogInterface -> onAudioDialogDismissed(dialog, dialogInterface));
            // The dialog is shown while its window is not focusable, so showing it keeps the
            // immersive flags in force and the system bars stay hidden. The flag is cleared right
            // after show so the dialog can then take key focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            Toasty.error(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
        }
    }

    private void showSubTracksList() {
        @Nullable
        // No track selector exists while no player does, e.g. after a playback error.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            CharSequence title = getString(R.string.subtitles);
            // The dialog takes a renderer index, so the index of the text renderer is looked up.
            int rendererIndex = ExoHelper.textRendererIndex(mappedTrackInfo);
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, title, trackSelector, rendererIndex);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            Dialog dialog = builder.build();
            dialog.setOnDismissListener(dialogInterface -> onSubtitleDialogDismissed(dialog, dialogInterface));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            Toasty.error(getApplicationContext(), "No Subtitle", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts 3 down to 0, one tick per second. The first tick runs at once, so the controls appear
     * about 3 seconds later and the hide countdown then starts.
     */
    private void showTimer() {
        showCountdown = 3;
        showTicker = this::onShowTimerTick;
        showTicker.run();
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Runs when the dialog closes and reapplies the same window flags and immersive visibility
     * that were set before it was shown.
     */
    private static void onAudioDialogDismissed(Dialog dialog, DialogInterface dialogInterface) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * Each call builds a new Runnable for updateTicker, so the pending tick of the earlier
     * countdown is removed first. Counting 10 down to 0 and then past 0 takes 11 ticks, so the
     * controls hide about 11 seconds after the last call.
     */
    private void updateTimer() {
        handler.removeCallbacks(updateTicker);
        updateCountdown = 10;
        updateTicker = this::onUpdateTimerTick;
        updateTicker.run();
    }

    private static void onSubtitleDialogDismissed(Dialog dialog, DialogInterface dialogInterface) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * At 0 the controls are shown with focus on play and the hide countdown starts. Otherwise the
     * count drops by one and the next tick is posted a second later.
     */
    private void onShowTimerTick() {
        if (showCountdown == 0) {
            setFull(false, true);
            handler.removeCallbacks(updateTicker);
            updateTimer();
        } else {
            moveNextShowTicker();
        }
    }

    /**
     * Once the count passes below 0, the controls are hidden only if they are still shown, for
     * example if the back key has not already hidden them. Otherwise the next tick is scheduled.
     */
    private void onUpdateTimerTick() {
        if (updateCountdown < 0) {
            if (!fullScreen) {
                fullScreen = true;
                setFull(true, true);
            }
        } else {
            moveNextUpdateTicker();
        }
    }

    private void onSubtitleFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            handler.removeCallbacks(updateTicker);
            updateTimer();
        }
    }

    /**
     * postAtTime with uptimeMillis plus 1000 schedules the next tick one second from now, on the
     * same clock the Handler uses.
     */
    private void moveNextShowTicker() {
        showCountdown = showCountdown - 1;
        long newTime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(showTicker, newTime);

    }

    private void moveNextUpdateTicker() {
        updateCountdown = updateCountdown - 1;
        long newTime = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(updateTicker, newTime);
    }

    /**
     * Leaving through Home or a similar action saves the position and stops all timers, as onStop
     * does.
     */
    @Override
    public final void onUserLeaveHint() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    /**
     * Any touch the views do not consume shows the controls and restarts the hide countdown.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setFull(false, true);
        updateTimer();
        return false;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks each item in turn and stops at the first failure. Cleartext traffic that is not
     * allowed, or DRM that is unsupported (API below 18 or an unknown scheme), shows a toast,
     * finishes the activity and returns an empty list. A storage permission request returns an
     * empty list without finishing, so startPlayback builds no player.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        List<MediaItem> range = createMediaItems(mediaItems, DemoUtil.getDownloadTracker(/* context= */ this));
        for (int i = 0; i < range.size(); i++) {
            MediaItem mediaItem = range.get(i);

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, mediaItem)) {
                return Collections.emptyList();
            }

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
        return range;
    }

    /**
     * Builds the text the player view shows for an error. Specific messages exist only for
     * renderer errors caused by decoder initialization: failed decoder queries, a missing secure
     * decoder, a missing decoder for the MIME type, or a decoder that could not be instantiated.
     * Every other error gets the generic message.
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
            // The first element of the pair is always 0.
            return Pair.create(0, errorString);
        }
    }

    public class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // At the end the title is released and started again from the start, so playback
            // loops. The release does not save a position because less than a minute remains at
            // the end.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                startPlayback(playlist);
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException e) {
            // Any playback error releases the player and leaves it null until onResume,
            // next/previous or the resume dialog starts playback again.
            releaseMediaPlayer();
        }

        @Override
        public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
            // Warnings run once per new track group array, so the same tracks do not toast again
            // on each callback. startPlayback clears the stored array, so a new player warns
            // again.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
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
}
