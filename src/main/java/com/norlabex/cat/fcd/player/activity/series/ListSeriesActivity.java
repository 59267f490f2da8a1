/*
 * Shows the series of the category at category_pos in a grid. onCreate chooses the list from the
 * category id, a tap opens DetailsSeriesActivity with the id and the tapped index as extras, and
 * setFavoris updates the store and the saved favourite names before redrawing. Every grid index
 * refers to listSerie, the list given to the adapter.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.SeriesAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Series;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the series of one category. The list is built from category_id as DetailsSeriesActivity
 * and ListSeasonsActivity build it; a tap passes category_id and the index as series_pos. A long
 * press adds or removes the series from the favourites.
 */
public class ListSeriesActivity extends AppCompatActivity {

    GridView seriesGrid;
    SeriesAdapter seriesAdapter;
    SharedPreferenceHelper preferenceHelper;
    /**
     * Raw list read through casts to Series; the detail screen must rebuild it in this order for
     * series_pos to point at the same row.
     */
    List listSerie = new ArrayList<>();
    Configuration configuration = new Configuration();
    int category_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_list_series);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);

        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }
        seriesGrid = (GridView) findViewById(R.id.rvSeries);

        int category_pos = getIntent().getIntExtra("category_pos", 0);
        // With no category_pos extra, the first series category is used.
        category_id = MasterMindsApp.getSeriesCategories().get(category_pos).getCategory_id();
        // 1000: the 20 most recently modified series, 3000: favourites, 2000: all series
        if (category_id == 1000) {
            listSerie = MasterMindsApp.getSeries();
            // Comparing second to first sorts by last_modified from highest to lowest, so the
            // latest comes first; the list that getSeries returned is sorted in place, and subList
            // keeps a view of its first 20 rows when it has more.
            Collections.sort(listSerie, (Comparator<Series>) (first, second) -> second.getLast_modified().compareTo(first.getLast_modified()));
            if (listSerie.size() > 20)
                listSerie = listSerie.subList(0, 20);
        } else if (category_id == 3000) {
            listSerie = MasterMindsApp.getFavSeries();
        } else if (category_id == 2000) {
            // All series, in the order getSeries gives, with no sort and no limit.
            listSerie = MasterMindsApp.getSeries();
        } else {
            listSerie = MasterMindsApp.getSeriesByCategoryId(category_id);
        }
        seriesAdapter = new SeriesAdapter(this, R.layout.row_movie, listSerie);
        seriesGrid.setAdapter(seriesAdapter);

        // Unlike the movie grid, the position goes into the intent as series_pos rather than into
        // the preferences.
        seriesGrid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DetailsSeriesActivity.class);
            intent.putExtra("category_id", category_id);
            intent.putExtra("series_pos", position);
            startActivity(intent);
        });
        // Returning true consumes the long press, so no tap follows it.
        seriesGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            setFavoris(position);
            return true;
        });
        seriesGrid.requestFocus();
    }

    /**
     * Toggles the favourite flag in the store and saves the favourite names. The favourites grid
     * is rebuilt, so its indexes stay those of getFavSeries.
     */
    public void setFavoris(int pos) {
        // The current flag picks the direction: a series that is not yet a favourite is added,
        // otherwise it is removed, and a toast names it.
        Series series = (Series) listSerie.get(pos);
        if (!series.isIs_favorite()) {
            MasterMindsApp.setSeriesFavorite(series.getSeries_id(), true);
            Toasty.success(this, series.getName() + getString(R.string.is_added_to_fav), Toast.LENGTH_SHORT, true).show();
        } else {
            MasterMindsApp.setSeriesFavorite(series.getSeries_id(), false);
            Toasty.info(this, series.getName() + getString(R.string.is_removed_from_fav), Toast.LENGTH_SHORT, true).show();
        }
        preferenceHelper.setSharedPreferenceSeriesFavorite(MasterMindsApp.getFavSeriesNames());
        // Only in the favourites category does the grid gain or lose rows; elsewhere the row stays
        // and is redrawn.
        if (category_id == 3000) {
            seriesAdapter.clear();
            seriesAdapter.addAll(MasterMindsApp.getFavSeries());
        }
        seriesAdapter.notifyDataSetChanged();
    }
}
