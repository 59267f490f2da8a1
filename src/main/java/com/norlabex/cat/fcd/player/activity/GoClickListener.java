package com.norlabex.cat.fcd.player.activity;

import android.view.View;

import com.norlabex.cat.fcd.player.activity.vpn.VpnActivity;

/**
 * Click on a "go" button; the id tells which screen's handler runs (2: VPN connect).
 */
public class GoClickListener implements View.OnClickListener {
    public final Object target;
    public final int id;

    public GoClickListener(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 2:
                VpnActivity.onConnectClick((VpnActivity) target, view);
                break;
        }
    }
}
