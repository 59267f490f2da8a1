/*
 * Connects a VpnActivity to the VPN service: each onUpdate callback passes the service straight to
 * the activity's static update hook, which refreshes its status views.
 */
package com.norlabex.cat.fcd.player.activity.vpn;

import android.content.Context;

import com.norlabex.cat.fcd.player.fastconnect.core.OpenVpnService;
import com.norlabex.cat.fcd.player.fastconnect.core.VPNConnector;

class ActivityVpnConnector extends VPNConnector {
    public final VpnActivity activity;

    public ActivityVpnConnector(VpnActivity act, Context ctx) {
        super(ctx, true);
        this.activity = act;
    }

    @Override
    public void onUpdate(OpenVpnService service) {
        VpnActivity.onVpnUpdate(this.activity, service);
    }
}
