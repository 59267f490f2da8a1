package com.norlabex.cat.fcd.player.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norlabex.cat.fcd.player.activity.catchup.CatchupCategoryActivity;
import com.norlabex.cat.fcd.player.activity.catchup.CatchupChannelActivity;
import com.norlabex.cat.fcd.player.activity.catchup.CatchupListChannelActivity;

/**
 * Item click of a catch-up list; the id tells which screen handles it (1: categories, 2: programmes,
 * 3: channels).
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int id;

    public ItemClickListener(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        switch (id) {
            case 1:
                CatchupCategoryActivity.onCategoryItemClick((CatchupCategoryActivity) target, parent, view, position, rowId);
                break;
            case 2:
                CatchupChannelActivity.onEpgItemClick((CatchupChannelActivity) target, parent, view, position, rowId);
                break;
            case 3:
                CatchupListChannelActivity.onChannelItemClick((CatchupListChannelActivity) target, parent, view, position, rowId);
                break;
        }
    }
}
