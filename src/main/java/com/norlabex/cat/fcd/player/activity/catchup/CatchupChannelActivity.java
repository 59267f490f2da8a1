/*
 * Lists the archived programme guide entries for one catch-up channel and plays the one the user
 * picks in a player they choose. onCreate fetches the category's channels again from the
 * "category_id" extra and picks the one at "channel_pos". It shows that channel's name and icon
 * and requests its guide by stream id. The onShortEpgLoaded callback keeps only entries with an
 * archive and builds epgAdapter from them. A tap on the list opens a dialog of four players, and
 * playChosenPlayer turns the chosen entry into a URL through Epg.getUrl with the stored user and
 * the current channel.
 */
package com.norlabex.cat.fcd.player.activity.catchup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.CatchupEpgAdapter;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.Picasso;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatchupChannelActivity extends BaseActivity {

    public SharedPreferenceHelper preferenceHelper;
    public User user = new User();
    public ImageView channelIcon;
    public TextView channelName;
    /**
     * The channel whose guide is shown; its stream id drives the guide request and it is passed to
     * getUrl for every playback URL.
     */
    public Channel channel = new Channel();
    public ListView epgList;
    public CatchupEpgAdapter epgAdapter;
    public List<Channel> channelsInCategory;
    /**
     * Both default to 0 when the starting intent lacks the extras.
     */
    public int categoryId = 0,channelPos = 0;


    /**
     * Entries kept from the last guide reply; cleared at the start of each reply so repeated
     * callbacks do not stack entries.
     */
    public final ArrayList<Epg> archivedEpgs = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_catchup_channel);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);

        this.preferenceHelper = new SharedPreferenceHelper(this);
        Configuration configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
        }
        channelIcon = (ImageView) findViewById(R.id.iconChannel);
        channelName = (TextView) findViewById(R.id.txtNameChannel);
        epgList = (ListView) findViewById(R.id.rvChannelCatchups);
        this.user = preferenceHelper.getSharedPreferenceUser();
        this.categoryId = getIntent().getIntExtra("category_id", 0);
        this.channelPos = getIntent().getIntExtra("channel_pos", 0);
        this.channelsInCategory = MasterMindsApp.getChannelsByCategory(categoryId);
        // channelPos must index the same order of channels that CatchupListChannelActivity showed,
        // since the list is fetched again here rather than handed over.
        channel = channelsInCategory.get(channelPos);
        channelName.setText(channel.getName());
        // The icon load is wrapped so a failure to start it does not stop onCreate; a failed
        // download shows icon_picture instead.
        try {
            Picasso.get().load(channel.getStream_icon()).error(R.drawable.icon_picture).into(channelIcon);
        } catch (Exception e) {e.printStackTrace();}
        // The stream id is turned into a string by concatenating an empty string.
        getFullEpg(user, channel.getStream_id()+"");
        epgList.setOnItemClickListener((parent, view, position, id) -> onEpgItemClick(this, parent, view, position, id));
    }

    @Override
    public final void onResume(){
        super.onResume();
    }

    // Entry point used by the EPG list's item click listener
    public static void onEpgItemClick(CatchupChannelActivity activity, AdapterView parent, View view, int position, long id) {
        // position is carried into the dialog callback, where it picks the entry from epgAdapter.
        activity.openPlayerChooser(parent, view, position, id);
    }

    // Entry point used by the player choice dialog listener
    public static void onPlayerChosen(CatchupChannelActivity activity, int position, DialogInterface dialog, int which) {
        activity.playChosenPlayer(position, dialog, which);
    }

    private void openPlayerChooser(AdapterView <?> parent, View view, final int position, long id) {

        //show all possible players on user choice
        final AlertDialog.Builder builder = new AlertDialog.Builder(CatchupChannelActivity.this);
        builder.setTitle(getString(R.string.choose_player));
        // The item order fixes the which values handled in playChosenPlayer: 0 the built-in
        // player, 1 and 2 the two external packages, 3 the system chooser.
        builder.setItems(new CharSequence[]
                        {
                                getString(R.string.default_player),
                                getString(R.string.mx_player),
                                getString(R.string.vlc_player),
                                getString(R.string.other)
                        },
                (dialog, which) -> onPlayerChosen(this, position, dialog, which));
        builder.show();
    }

    private  void playChosenPlayer(final int position, DialogInterface dialog, int which){
        // The dialog is dismissed before any activity is started.
        dialog.dismiss();
        Intent i = null;
        switch (which)  {
            //default player
            case 0:
                // is_record false makes PlayerCatchupExoActivity parse path as a URI rather than
                // wrap it as a local file.
                i = new Intent(CatchupChannelActivity.this, PlayerCatchupExoActivity.class);
                i.putExtra("is_record", false);
                // epgAdapter is assigned only in onShortEpgLoaded, and position indexes
                // archivedEpgs in its reversed order.
                i.putExtra("path", epgAdapter.getItem(position).getUrl(user,channel));
                CatchupChannelActivity.this.startActivity(i);
                break;
            //mx player
            case 1:
                // The intent is limited to one package and carries only the URL, with no MIME
                // type, unlike the branch for which 2.
                try {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage("com.mxtech.videoplayer.ad");
                    i.setData(Uri.parse(epgAdapter.getItem(position).getUrl(user,channel)));
                    CatchupChannelActivity.this.startActivity(i);
                } catch (Exception ex) {
                    // Reached when starting the package fails, such as when no activity in it can
                    // handle the intent; the market URI opens the store listing for that package
                    // instead.
                    i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    CatchupChannelActivity.this.startActivity(i);
                }
                break;
            //vlc
            case 2:
                try {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage("org.videolan.vlc");
                    i.setDataAndType(Uri.parse(epgAdapter.getItem(position).getUrl(user,channel)), "video/*");
                    CatchupChannelActivity.this.startActivity(i);
                } catch (Exception ex) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                    CatchupChannelActivity.this.startActivity(i);
                }
                break;
            // No package is fixed, so any app that handles video for this URL may answer.
            case 3:
                i = new Intent(Intent.ACTION_VIEW);
                String type="video/*";
                String url= epgAdapter.getItem(position).getUrl(user,channel);
                i.setDataAndType(Uri.parse(url), type);
                // createChooser shows the system picker every time, even when the user has a
                // default app for this type.
                startActivity(Intent.createChooser(i, "Complete action using"));
                break;

        }
    }

    @Override
    public final void onShortEpgLoaded(ReplyEpg reply) {
        try {
            archivedEpgs.clear();
            for (Epg epg : reply.getEpg_listings()) {
                // Only entries whose has_archive flag equals 1 can be replayed; any other value is
                // dropped.
                if (epg.getHas_archive()==1) this.archivedEpgs.add(epg);
            }
            // Reverses the order in which the reply listed the entries; list positions, and so
            // click positions, follow this reversed order.
            Collections.reverse(this.archivedEpgs);
            // A new adapter replaces the old one on each reply, so epgAdapter always wraps the
            // current archivedEpgs.
            epgAdapter = new CatchupEpgAdapter(CatchupChannelActivity.this, R.layout.row_epg_catchup, this.archivedEpgs);
            epgList.setAdapter(epgAdapter);
        } catch (Exception e) {
            // If the reply or its listing is null, the exception is only logged and no new adapter
            // is set.
            e.printStackTrace();
        }
    }


}
