/*
 * Lists the episodes of one season in a grid and, on a tap, lets the user choose how to play the
 * chosen episode. The season, the series' full episode data and a backdrop URL all arrive as
 * intent extras from ListSeasonsActivity. That season's episodes feed an EpisodeAdapter, and grid
 * positions index both that list and the adapter. The built-in player gets the whole season as
 * JSON, with the tapped position saved in shared preferences. The other choices send the single
 * episode's stream URL to an outside app.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.EpisodeAdapter;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Episode;
import com.norlabex.cat.fcd.player.model.ListEpisode;
import com.norlabex.cat.fcd.player.model.Season;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListEpisodeActivity extends AppCompatActivity {

    GridView episodeGrid;
    ImageView series_bg;
    SharedPreferenceHelper preferenceHelper;
    User user = new User();
    Season season = new Season();
    ListEpisode listEpisode = new ListEpisode();
    /**
     * Holds only the selected season's episodes, in the order getEpisodesBySaison returns them.
     * Grid positions and adapter items refer to this same list.
     */
    List listEpisodes = new ArrayList();
    EpisodeAdapter episodeAdapter;
    String background_url = "";

    Configuration configuration = new Configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_list_episode);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);

        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }

        episodeGrid = (GridView) findViewById(R.id.rvEpisode);
        series_bg = (ImageView) findViewById(R.id.series_bg);

        user = preferenceHelper.getSharedPreferenceUser();
        // Both serializable extras must be present, since the episode lookup below reads from them
        // right away.
        season = (Season) getIntent().getSerializableExtra("season");
        listEpisode = (ListEpisode) getIntent().getSerializableExtra("episode");
        background_url = getIntent().getStringExtra("background_url");

        // Filters the series' episodes down to those whose season matches the selected season
        // number.
        listEpisodes = listEpisode.getEpisodesBySaison(season.getSeason_number());
        episodeAdapter = new EpisodeAdapter(this, R.layout.row_episode, listEpisodes, background_url);
        episodeGrid.setAdapter(episodeAdapter);

        // A tap only opens the choice dialog; nothing plays until an option is picked.
        episodeGrid.setOnItemClickListener((parent, view, position, id) -> showPlayerChoiceDialog(parent, view, position, id));

        // An empty URL, which DetailsSeriesActivity sends when no backdrop was found, leaves the
        // layout's default background.
        if (!background_url.isEmpty()){
            try {
                Picasso.get().load(background_url).error(R.drawable.img_not_found).into(series_bg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showPlayerChoiceDialog(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_player));
        // The item order fixes the "which" values read by handlePlayerChoice: 0 is the built-in
        // player, 1 and 2 are the two external players, and 3 is the system chooser.
        String[] options = {
                getString(R.string.default_player),
                getString(R.string.mx_player),
                getString(R.string.vlc_player),
                getString(R.string.other)
        };
        builder.setItems(options, (dialog, which) -> handlePlayerChoice(position, dialog, which));
        builder.show();
    }

    /**
     * position indexes both listEpisodes and the adapter; which is the index of the picked dialog
     * item.
     */
    private void handlePlayerChoice(int position, DialogInterface dialog, int which) {

        dialog.dismiss();
        switch (which) {

            case 0:
                Intent playerIntent = new Intent(this, EpisodePlayerActivity.class);
                // The start episode travels through shared preferences, not the intent, so the
                // player must read it from there.
                preferenceHelper.setSharedPreferenceSeriesPosition(position);
                // Serialises the whole season, not just the tapped episode, so the player has
                // every episode of the season.
                playerIntent.putExtra("episodes", Episode.toJson(listEpisodes));
                startActivity(playerIntent);
                break;
            case 1:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Restricting the intent to one package makes startActivity throw
                    // ActivityNotFoundException when that app is missing, which the catch below
                    // handles.
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    // getUrl builds the stream address from the episode and the stored user.
                    Uri vidUri = Uri.parse(episodeAdapter.getItem(position).getUrl(user));

                    intent.setData(vidUri);
                    startActivity(intent);

                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sends the user to the store listing of the missing package.
                    Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    Uri vidUri = Uri.parse(episodeAdapter.getItem(position).getUrl(user));
                    // This player gets a video MIME type along with the URI, unlike option 1,
                    // which sets only the data.
                    intent.setDataAndType(vidUri, "video/*");
                    startActivity(intent);

                } catch (Exception e) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("market://details?id=org.videolan.vlc");
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 3:
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                String uri = episodeAdapter.getItem(position).getUrl(user);
                Uri data = Uri.parse(uri);
                viewIntent.setDataAndType(data, "video/*");

                // Wrapping the intent in a chooser shows the app list every time, even when a
                // default video handler exists.
                Intent chooser = Intent.createChooser(viewIntent, "Complete action using");
                startActivity(chooser);
                break;

        }
    }


}
