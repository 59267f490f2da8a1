// Stand-in for the VPN engine's connector (the engine is not in the tree and no VPN server is to be
// had): binds to OpenVpnService, keeps it in `service` and passes on each state it reports to onUpdate.
package com.norlabex.cat.fcd.player.fastconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class VPNConnector {
    public OpenVpnService service;
    private final Context context;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** activityConnected tells the engine an activity can show its prompts; the stand-in has none. */
    public VPNConnector(Context context, boolean activityConnected) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /** Closes the engine's open prompt; the stand-in never prompts. */
    public void stopActiveDialog() {
    }

    public void unbind() {
        if (service != null) service.removeConnector(this);
        context.unbindService(connection);
    }
}
