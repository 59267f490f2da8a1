// Stand-in for the VPN engine's service (the engine is not in the tree and no VPN server is to be
// had): it makes no tunnel. It takes VpnActivity's start intent and reports its states to the bound
// VPNConnectors through onUpdate: connecting, then connected; stopVPN reports disconnected.
package com.norlabex.cat.fcd.player.fastconnect.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OpenVpnService extends Service {
    // the states VpnActivity shows: 4 connecting, 5 connected, 6 disconnected, 7 connect failed
    private int connectionState = 6;
    private Intent lastStart;
    private final List<VPNConnector> connectors = new ArrayList<>();
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStart = intent;
        setState(4);
        new Handler(Looper.getMainLooper()).post(() -> setState(5));
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void stopVPN() {
        setState(6);
    }

    /** Connects again with the last start intent. */
    public void startReconnectActivity(Context context) {
        if (lastStart != null) context.startService(lastStart);
    }

    /** The engine's prompts show here; the stand-in never prompts. */
    public void startActiveDialog(Activity activity) {
    }

    void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    private void setState(int state) {
        connectionState = state;
        for (VPNConnector connector : new ArrayList<>(connectors)) connector.onUpdate(this);
    }
}
