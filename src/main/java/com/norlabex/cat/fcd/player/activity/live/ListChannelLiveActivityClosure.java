package com.norlabex.cat.fcd.player.activity.live;

import android.view.View;
import android.widget.AdapterView;

import com.norlabex.cat.fcd.player.R;

class ListChannelLiveActivityClosure implements AdapterView.OnItemSelectedListener {
    public final ListChannelLiveActivity activity;

    public ListChannelLiveActivityClosure(ListChannelLiveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        ListChannelLiveActivity.setCurrentPos(this.activity, i);
        if (!this.activity.fullScreenMode) {
            view.findViewById(R.id.txtName).setSelected(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
