/*
 * Runs an empty background step, then hides the holder's recording icon in onPostExecute, which
 * AsyncTask delivers on the UI thread.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.os.AsyncTask;
import android.view.View;

class HideRecIconTask extends AsyncTask<Void, Void, Void> {

    private final EpgTVAdapter.TestViewHolder holder;

    public HideRecIconTask(EpgTVAdapter.TestViewHolder holder) {
        this.holder = holder;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Reaches the holder's private icon field through the adapter's static getter.
        EpgTVAdapter.getRecIcon(holder).setVisibility(View.GONE);
    }
}
