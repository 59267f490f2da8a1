/*
 * Follows the same pattern for any ImageView: an empty background step, then onPostExecute hides
 * the view on the UI thread. The adapter uses it for each programme cell's recording icon.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

class HideViewTask extends AsyncTask<Void, Void, Void> {
    private final ImageView view;

    public HideViewTask(ImageView view) {
        this.view = view;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        view.setVisibility(View.GONE);
    }
}
