package tv.vol2.fatcattv.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norlabex.cat.fcd.player.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.vol2.fatcattv.dialogfragment.ShowCatchInfoDlgFragment;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.CatchUpEpg;
import tv.vol2.fatcattv.models.CatchUpEpgResponse;
import tv.vol2.fatcattv.models.EPGChannel;
import tv.vol2.fatcattv.remote.APIService;
import tv.vol2.fatcattv.utils.Utils;

/**
 * Full-screen player of the second start for one live channel, the EPGChannel in the "channel"
 * extra (LiveFragment passes it). The player has no controls of its own: OK opens the programme
 * overlay (ShowCatchInfoDlgFragment), whose previous and next buttons step through the channel's
 * programme list and play a programme from the portal's archive, or the one on air live.
 */
public class LivePlayerActivity extends AppCompatActivity {
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public EPGChannel channel;
    public SharedPreferenceHelper preferenceHelper;
    public List<CatchUpEpg> epgList = new ArrayList<>();
    public int epgIndex = -1;
    public ShowCatchInfoDlgFragment infoDlgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_live_player);
        Utils.FullScreenCall(this);
        preferenceHelper = new SharedPreferenceHelper(this);
        channel = getIntent().getParcelableExtra("channel");
        playerView = findViewById(R.id.player_view);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        playerView.setUseController(false);
        play(liveUrl());
        loadEpg();
    }

    private void play(String url) {
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Fetches the channel's programme list and points epgIndex at the entry flagged now_playing
     * (the last, if several are). A failed request is ignored and leaves epgIndex at -1.
     */
    private void loadEpg() {
        APIService.getAPIService(preferenceHelper.getSharedPreferenceHostUrl())
                .get_simple_data_table(preferenceHelper.getSharedPreferenceUsername(), preferenceHelper.getSharedPreferencePassword(), channel.getStream_id())
                .enqueue(new Callback<CatchUpEpgResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CatchUpEpgResponse> call, @NonNull Response<CatchUpEpgResponse> response) {
                        if (response.body() == null) {
                            return;
                        }
                        epgList = response.body().getEpg_listings();
                        for (int i = 0; i < epgList.size(); i++) {
                            if (epgList.get(i).getNow_playing() == 1) {
                                epgIndex = i;
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CatchUpEpgResponse> call, @NonNull Throwable t) {
                    }
                });
    }

    /** host/live/user/password/stream_id.ts */
    private String liveUrl() {
        return preferenceHelper.getSharedPreferenceHostUrl() + "/live/" + preferenceHelper.getSharedPreferenceUsername() + "/"
                + preferenceHelper.getSharedPreferencePassword() + "/" + channel.getStream_id() + ".ts";
    }

    /**
     * host/timeshift/user/password/duration in minutes/start as yyyy-MM-dd:HH-mm/stream_id.ts. A
     * start that does not parse is sent as the portal gave it.
     */
    private String catchUpUrl(CatchUpEpg epg) {
        String start = epg.getStart();
        try {
            start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(epg.getStart()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long minutes = (Long.parseLong(epg.getStop_timestamp()) - Long.parseLong(epg.getStart_timestamp())) / 60;
        return preferenceHelper.getSharedPreferenceHostUrl() + "/timeshift/" + preferenceHelper.getSharedPreferenceUsername() + "/"
                + preferenceHelper.getSharedPreferencePassword() + "/" + minutes + "/" + start + "/" + channel.getStream_id() + ".ts";
    }

    public void showInfo() {
        // OK does nothing until loadEpg has found the programme on air.
        if (epgIndex < 0) {
            return;
        }
        CatchUpEpg next = epgIndex + 1 < epgList.size() ? epgList.get(epgIndex + 1) : null;
        infoDlgFragment = ShowCatchInfoDlgFragment.newInstance(epgList.get(epgIndex), channel.getStream_icon(),
                next == null ? "" : Utils.formatTime(Long.parseLong(next.getStart_timestamp()) * 1000, true),
                next == null ? "" : Utils.decode64String(next.getTitle()), true);
        // The overlay calls the focus listener on focus changes and seek keys without a null check,
        // so an empty one must be set.
        infoDlgFragment.setFocusedEventListener(() -> {
        });
        infoDlgFragment.setSelectedEventListener(this::onSelectedEvent);
        infoDlgFragment.show(getSupportFragmentManager(), "catch_info");
    }

    private void onSelectedEvent(int viewId) {
        if (viewId == R.id.image_rewind) {
            seekRewind();
        } else if (viewId == R.id.image_forward) {
            seekForward();
        } else if (viewId == R.id.image_previous) {
            playProgramme(epgIndex - 1);
        } else if (viewId == R.id.image_next) {
            playProgramme(epgIndex + 1);
        }
    }

    /**
     * Plays the programme at index from the archive when has_archive is 1, else live when it is the
     * one on air; any other index is ignored. The overlay is then rebuilt for the new programme.
     */
    private void playProgramme(int index) {
        if (index < 0 || index >= epgList.size()) {
            return;
        }
        CatchUpEpg epg = epgList.get(index);
        if (epg.getHas_archive() == 1) {
            play(catchUpUrl(epg));
        } else if (epg.getNow_playing() == 1) {
            play(liveUrl());
        } else {
            return;
        }
        epgIndex = index;
        infoDlgFragment.dismiss();
        showInfo();
    }

    /** Public, as is seekForward: the overlay calls both for the media rewind and forward keys. */
    public void seekRewind() {
        player.seekTo(Math.max(0, player.getCurrentPosition() - 10000));
    }

    public void seekForward() {
        player.seekTo(player.getCurrentPosition() + 10000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            showInfo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        player = null;
    }
}
