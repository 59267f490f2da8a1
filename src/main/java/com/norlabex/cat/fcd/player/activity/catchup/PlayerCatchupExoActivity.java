/*
 * Plays one media path full screen with ExoPlayer and ties the player to the activity lifecycle.
 * onCreate reads the "path" and "is_record" extras and calls play, which builds a fresh player and
 * progressive source. releasePlayer frees the player in onPause on API 23 and below or in onStop
 * above, and onResume rebuilds it once it has been released. Key and touch events bring up the
 * playback controls.
 */
package com.norlabex.cat.fcd.player.activity.catchup;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.helper.ExoHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class PlayerCatchupExoActivity extends AppCompatActivity {

    private static final DefaultBandwidthMeter BANDWIDTH_METER =
            new DefaultBandwidthMeter();

    //Exoplayer
    public DefaultDataSourceFactory dataSourceFactory;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public String mediaPath = "";
    /**
     * Chooses how play reads mediaPath: false parses it as a URI string, true wraps it as a local
     * file path.
     */
    public boolean isRecord = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_player_catchup_exo);
        playerView = (PlayerView) findViewById(R.id.player_view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        mediaPath = getIntent().getStringExtra("path");
        isRecord = getIntent().getBooleanExtra("is_record", false);
        // play sets player before the first onResume, so that call does not build a second player.
        play(mediaPath);

    }

    private void play(String url) {
        try {
            // Stops a player that is still set before a new one replaces it in the field.
            if (player!=null){
                player.stop();
            }
            player = new SimpleExoPlayer.Builder(this).build();
            // Every request made through this factory carries ExoHelper's default user agent.
            dataSourceFactory = new DefaultDataSourceFactory(this, ExoHelper.getDefaultUserAgent());
            playerView.setPlayer(player);
            playerView.setControllerAutoShow(true);
            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource videoSource = !isRecord ?
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url)):
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.fromFile(new File(url)));

            playerView.setTransitionName("");
            // Fills the view and crops the edges that do not fit the video's aspect ratio.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.setPlayWhenReady(true);
            // Play-when-ready is set first, so playback starts as soon as the prepared source has
            // enough data.
            player.prepare(videoSource);
        } catch (Exception e) {
            // If building the player fails before the field is set, player stays null and the next
            // onResume tries play again.
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        playerView.showController();
        // The activity handles the key first; only if it declines does the player view get it as a
        // media key. The controller is shown for every key, handled or not.
        return super.dispatchKeyEvent(e) || playerView.dispatchMediaKeyEvent(e);
    }


    @Override
    public final void onResume(){
        super.onResume();
        // The player released in onPause/onStop is built again for the same path.
        if (player == null) {
            play(mediaPath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 a paused activity can stay visible in multi-window mode, so there the player
        // is kept until onStop; on older levels it is freed in onPause.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        playerView.showController();
        // Returning false leaves the touch unconsumed; the only effect here is showing the
        // controls.
        return false;
    }



    /**
     * Setting player to null is what makes onResume build a new one; a second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
