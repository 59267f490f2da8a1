/*
 * Plays one favourite channel in an ExoPlayer-based fragment. onCreate takes the favourite at the
 * "position" extra, defaulting to 0, loads the fragment and hands it the channel URL built from
 * the "user" extra; any exception appears as a short toast. The player is released in onPause on
 * SDK 23 and below and in onStop above it.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.players.ExtendExoplayerFragment;
import com.google.android.exoplayer2.util.Util;

public class LiveChannelPlayActivity extends AppCompatActivity {
    public final ExtendExoplayerFragment playerFragment =new ExtendExoplayerFragment();

    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcd_activity_live_channel_play);
        User user =(User)getIntent().getSerializableExtra("user");
        int position =getIntent().getIntExtra("position",0);

        // position indexes MasterMindsApp's favourite list, not all channels.
        Channel channel = MasterMindsApp.getFavChannels().get(position);
        try {
            loadFragment(playerFragment);
            playerFragment.play(channel.getUrl(user));
        } catch (Exception exp) {
            Toast.makeText(this, exp.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The two SDK checks split so that onPause or onStop, never both, releases the player at
        // any SDK level.
        if (Util.SDK_INT <= 23) {
            playerFragment.releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            playerFragment.releasePlayer();
        }
    }
}
