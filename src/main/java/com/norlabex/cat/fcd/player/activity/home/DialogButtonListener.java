package com.norlabex.cat.fcd.player.activity.home;

import android.content.DialogInterface;

import com.norlabex.cat.fcd.player.activity.movie.DetailsMovieActivity;
import com.norlabex.cat.fcd.player.helper.LocationFinder;
import com.zalvilor.tv.fatcatlauncher.FcdplayerListView;

/**
 * Button or item of a dialog; the id tells whose handler runs: 3 the movie player chooser, 4 the
 * location settings, 5 the player app install.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int id;

    public DialogButtonListener(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 3:
                DetailsMovieActivity.onPlayerChosen((DetailsMovieActivity) target, dialog, which);
                break;
            case 4:
                LocationFinder.openLocationSettings((LocationFinder) target, dialog, which);
                break;
            case 5:
                FcdplayerListView.onInstallConfirmed((FcdplayerListView) target, dialog, which);
                break;
        }
    }
}
