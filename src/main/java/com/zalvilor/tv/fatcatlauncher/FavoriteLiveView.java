/*
 * Shows the favorite live channels in a horizontal grid and opens the live player for a chosen
 * channel. The constructor finds the grid in rootView and fills it at once through loadData.
 * loadData can be called again to bind a new FavoriteLiveAdapter over the current list from
 * MasterMindsApp.
 */
package com.zalvilor.tv.fatcatlauncher;

import android.content.Intent;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelPlayActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Channel;
import com.zalvilor.tv.fatcatlauncher.adapter.FavoriteLiveAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLiveView {

    public MainActivity activity;
    public HorizontalGridView channelGrid;

    public List<Channel> favChannels = new ArrayList<>();


    public FavoriteLiveView() {}

    public FavoriteLiveView(MainActivity mainActivity, View rootView) {
        activity = mainActivity;
        channelGrid = rootView.findViewById(R.id.grid);

        loadData();
    }

    public void loadData() {
        favChannels = MasterMindsApp.getFavChannels();
        FavoriteLiveAdapter adapter = new FavoriteLiveAdapter(activity, favChannels);

        channelGrid.setAdapter(adapter);
    }

    /**
     * Passes the user read from shared preferences at call time and the channel as extras to
     * LiveChannelPlayActivity.
     */
    public void moveToLivePlayer(Channel channel) {
        Intent intent = new Intent(activity, LiveChannelPlayActivity.class);
        intent.putExtra("user", activity.getSharedPreferenceHelper().getSharedPreferenceUser());
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

}
