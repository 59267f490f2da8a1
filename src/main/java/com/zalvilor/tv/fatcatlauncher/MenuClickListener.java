package com.zalvilor.tv.fatcatlauncher;

import android.view.View;

/**
 * Menu button of the player app row; the id tells which entry point runs.
 */
public class MenuClickListener implements View.OnClickListener {
    public final FcdplayerListView view;
    public final int id;

    public MenuClickListener(FcdplayerListView view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                FcdplayerListView.onCustomersClick(view, v);
                break;
            case 1:
                FcdplayerListView.onRefreshClick(view, v);
                break;
            case 2:
                FcdplayerListView.onLiveClick(view, v);
                break;
            case 3:
                FcdplayerListView.onMovieClick(view, v);
                break;
            case 4:
                FcdplayerListView.onSeriesClick(view, v);
                break;
            case 5:
                FcdplayerListView.onSearchClick(view, v);
                break;
            case 6:
                FcdplayerListView.onSettingsClick(view, v);
                break;
        }
    }
}
