/*
 * Shows the seasons of one series as a grid and opens the episode list for the season tapped. The
 * series is found again by rebuilding the list DetailsSeriesActivity used, from the same
 * "category_id" and "series_pos" extras. Its info is then requested through the inherited
 * getSeriesInfo, and the grid is filled only when onSeriesInfoLoaded receives that info. A tapped
 * season is passed on together with all of the series' episodes and the backdrop URL.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.SeasonAdapter;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.InfoSerie;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSeasonsActivity extends BaseActivity {

    GridView seasonGrid;
    ImageView series_bg;
    SharedPreferenceHelper preferenceHelper;
    User user = new User();
    Series series = new Series();
    List lsSeries = new ArrayList();
    SeasonAdapter seasonAdapter;
    /**
     * Replaced in onSeriesInfoLoaded; until then it is the empty default object.
     */
    InfoSerie infoSerie = new InfoSerie();
    Configuration configuration = new Configuration();

    int category_id = 0;
    int series_pos = 0;
    String background_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_list_seasons);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);

        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }

        seasonGrid = (GridView) findViewById(R.id.rvSaison);
        series_bg = (ImageView) findViewById(R.id.series_bg);
 

        user = preferenceHelper.getSharedPreferenceUser();
        category_id = getIntent().getIntExtra("category_id", 0);
        series_pos = getIntent().getIntExtra("series_pos", 0);
        
        // 1000: the 20 most recently modified series, 3000: favourites, 2000: all series
        if (category_id == 1000) {
            lsSeries = MasterMindsApp.getSeries();
            // Uses the same newest-first order as the details screen, so series_pos picks the same
            // series; the two orderings must stay in step.
            Collections.sort(lsSeries, (Comparator<Series>) ListSeasonsActivity::compareByLastModified);

            // Keeps only the 20 newest, the same limit DetailsSeriesActivity uses, so the
            // positions match.
            if (lsSeries.size() > 20)
                lsSeries = lsSeries.subList(0, 20);
        } 
        else if (category_id == 3000) {
            lsSeries = MasterMindsApp.getFavSeries();
        } 
        else if (category_id == 2000) {
            lsSeries = MasterMindsApp.getSeries();
        } 
        else {
            lsSeries = MasterMindsApp.getSeriesByCategoryId(category_id);
        }
        
        // series_pos must be a valid index into this list, or get throws.
        series = (Series) lsSeries.get(series_pos);
        getSeriesInfo(user, series.getSeries_id());

        seasonGrid.setOnItemClickListener((parent, view, position, id) -> onSeasonSelected(parent, view, position, id));


        background_url = getIntent().getStringExtra("background_url");
        try {
            // A URL that fails to load leaves the layout background, and exceptions from building
            // the request are only logged.
            Picasso.get().load(background_url).into(series_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * seasonAdapter is created only in onSeriesInfoLoaded, so this handler depends on the info
     * having arrived first.
     */
    private void onSeasonSelected(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ListEpisodeActivity.class);
        intent.putExtra("season", seasonAdapter.getItem(position));
        intent.putExtra("background_url", background_url);
        // Sends every episode of the series, and ListEpisodeActivity filters them by the season
        // number.
        intent.putExtra("episode", infoSerie.getEpisodes());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSeriesInfoLoaded(InfoSerie infoSerie) {
        try {
            this.infoSerie = infoSerie;
            // getListSerieDisp builds the season list the grid shows from the info's episodes and
            // seasons. Any exception here is only logged and leaves the grid without an adapter.
            seasonAdapter = new SeasonAdapter(this, R.layout.row_season, infoSerie.getEpisodes().getListSerieDisp(infoSerie.getSeasons()), series);
            seasonGrid.setAdapter(seasonAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // COMPARATOR
    private static int compareByLastModified(Series a, Series b) {
        // Comparing b to a sorts in descending order, so the most recently modified series comes
        // first.
        return b.getLast_modified().compareTo(a.getLast_modified());
    }


}
