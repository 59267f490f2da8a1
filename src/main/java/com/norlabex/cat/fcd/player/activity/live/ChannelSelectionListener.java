/*
 * Marks the selected channel row's txtName view as selected, but only while the channel list is
 * not in full-screen mode.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.view.View;
import android.widget.AdapterView;

import com.norlabex.cat.fcd.player.R;

class ChannelSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ListChannelLiveActivity activity;

    public ChannelSelectionListener(ListChannelLiveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // fullScreenMode is read on each selection, so the check follows the activity's current
        // mode.
        if (!this.activity.fullScreenMode) {
            view.findViewById(R.id.txtName).setSelected(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
