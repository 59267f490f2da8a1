/*
 * Starts a recording once Dexter reports the permission granted, but only after checking that the
 * storage chosen in the preferences can be used; the activity and channel index given at
 * construction go to setRecord unchanged.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.widget.Toast;

import com.norlabex.cat.fcd.player.utils.Function;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import es.dmoral.toasty.Toasty;

class RecordPermissionListener implements PermissionListener {
    public final ListChannelLiveActivity activity;
    /**
     * Channel position handed straight to setRecord; it is not checked here.
     */
    public final int index;

    public RecordPermissionListener(ListChannelLiveActivity activity, int index) {
        super();
        this.activity = activity;
        this.index = index;
    }

    /**
     * A denial is ignored: no recording starts and no message is shown.
     */
    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        // Storage option 0 records at once, 1 needs a saved FTP user name and 2 needs
        // Function.getUSB() to return a non-empty value; any other value does nothing, and a
        // failed check shows an error toast instead of recording.
        switch (this.activity.preferenceHelper.getSharedPreferenceStorageOption()) {
            case 0: {
                this.activity.setRecord(this.index);
                break;
            }
            case 1: {
                if (this.activity.preferenceHelper.getSharedPreferenceFtpUser().isEmpty()) {
                    Toasty.error(this.activity, "Please put the ftp server information.", Toast.LENGTH_SHORT).show();
                    break;
                }
                this.activity.setRecord(this.index);
                break;
            }
            case 2: {
                if (Function.getUSB().isEmpty()) {
                    Toasty.error(this.activity, "Please put the USB Drive.", Toast.LENGTH_SHORT).show();
                    break;
                }
                this.activity.setRecord(this.index);
            }
        }
    }

    /**
     * Dexter goes on to the system prompt without an explanation being shown first.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        permissionToken.continuePermissionRequest();
    }
}
