/*
 * Plays a live stream URL in a PlayerView with ExoPlayer. Each initializePlayer call releases the
 * current player before building a fresh one, so at most one player runs at a time. The listener
 * reopens the stream when it ends or falls behind the live window. It restarts after other errors
 * up to four times, then stops and shows the placeholder image. onDestroyView drops the view, and
 * after that play only stores the URL.
 */
package com.norlabex.cat.fcd.player.players;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlabex.cat.fcd.player.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Player of the live screens. play(url) may come right after the fragment transaction is
 * committed, before the view exists: the URL is kept and played once the view is created.
 * After releasePlayer() a new play(url) starts a new player.
 */
public class ExtendExoplayerFragment extends Fragment {

    public PlayerView playerView;
    public ImageView defaultImageView;
    public SimpleExoPlayer player;
    public String url;
    /**
     * Counts consecutive restarts after errors; it goes back to 0 whenever playback reaches the
     * ready state.
     */
    public int retryCount = 0;

    public void play(String url) {
        this.url = url;
        if (playerView != null) {
            initializePlayer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_extend_exoplayer, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        defaultImageView = rootView.findViewById(R.id.def_lay);
        // RESIZE_MODE_FILL stretches the video to the view and ignores its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        if (url != null) {
            initializePlayer();
        }
        return rootView;
    }

    private void initializePlayer() {
        // Releasing first means a restart from the listener never leaves an earlier player
        // running.
        releasePlayer();
        // Hides the placeholder that an earlier failed run may have shown.
        defaultImageView.setVisibility(View.GONE);
        player = new SimpleExoPlayer.Builder(requireContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(requireContext())))
                .build();
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
        playerView.setControllerAutoShow(false);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player must go with the view; nulling playerView makes later play calls only store
        // the URL until a new view is created.
        releasePlayer();
        playerView = null;
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException exception) {
        // Only source errors can carry a BehindLiveWindowException, and the loop walks the cause
        // chain because it may be wrapped.
        if (exception.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = exception.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                // a live stream that ends is opened again
                initializePlayer();
            } else if (state == Player.STATE_READY) {
                retryCount = 0;
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            if (isBehindLiveWindow(error)) {
                initializePlayer();
            } else if (retryCount > 3) {
                // Example: with retryCount at 3, one more restart happens and the count becomes 4;
                // the next error finds 4 > 3 and lands here.
                releasePlayer();
                defaultImageView.setVisibility(View.VISIBLE);
            } else {
                ++retryCount;
                initializePlayer();
            }
        }
    }
}
