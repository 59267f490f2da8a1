/*
 * Shows a full-screen grid of the channels in one category and opens the guide screen for the
 * tapped channel. The category comes from the "category_id" extra, defaulting to 0, and the
 * channels come from MasterMindsApp.getChannelsByCategory. A tap sends the category id and the
 * tapped position, not the channel itself. CatchupChannelActivity therefore has to fetch the same
 * list again and index into it.
 */
package com.norlabex.cat.fcd.player.activity.catchup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.CatchupChannelAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;

import java.util.ArrayList;
import java.util.List;

public class CatchupListChannelActivity extends AppCompatActivity {

    public List<Channel> channels = new ArrayList<>();
    public GridView channelGrid;
    /**
     * Kept so the detail screen can be given the same category.
     */
    public int categoryId;
    public SharedPreferenceHelper preferenceHelper;
    public Configuration configuration = new Configuration();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_catchup_list_channel);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        this.preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        // Styling is skipped when no configuration has been saved.
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }
        this.channelGrid = (GridView) findViewById(R.id.rvChannelCatchup);
        preferenceHelper.getSharedPreferenceUser();
        this.categoryId = getIntent().getIntExtra("category_id", 0);
        this.channels = MasterMindsApp.getChannelsByCategory(categoryId);
        // The adapter is handed this list itself, not a copy, so grid positions match its indexes.
        CatchupChannelAdapter adapter = new CatchupChannelAdapter(CatchupListChannelActivity.this, R.layout.row_catchuap_channnel, this.channels);
        this.channelGrid.setAdapter(adapter);
        channelGrid.setOnItemClickListener((parent, view, position, id) -> onChannelItemClick(this, parent, view, position, id));

    }

    @Override
    public final void onResume(){
        super.onResume();

    }

    // Entry point used by the grid's item click listener
    public static void onChannelItemClick(CatchupListChannelActivity activity, AdapterView parent, View view, int position, long id) {
        activity.openChannelDetail(parent, view, position, id);
    }

    private void openChannelDetail(AdapterView <?> parent, View view, final int position, long id) {
        Intent i = new Intent(CatchupListChannelActivity.this, CatchupChannelActivity.class);
        // Both extras are read back in CatchupChannelActivity.onCreate, which combines them to
        // find the channel.
        i.putExtra("category_id", this.categoryId);
        // position is an index into channels and stays valid only while getChannelsByCategory
        // returns the channels in the same order.
        i.putExtra("channel_pos", position);
        CatchupListChannelActivity.this.startActivity(i);
    }
}
