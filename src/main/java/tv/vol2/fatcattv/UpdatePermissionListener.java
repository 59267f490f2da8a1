/*
 * Dexter listener that the splash activity uses when a newer version exists. Once storage
 * permission is granted, it shows UpdateDlg wired to an UpdateDialogListener that points back to
 * this listener's activity.
 */
package tv.vol2.fatcattv;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import tv.vol2.fatcattv.dialog.UpdateDlg;

class UpdatePermissionListener implements PermissionListener {

    public final TV_MainActivity activity;

    public UpdatePermissionListener(TV_MainActivity tv_mainActivity) {
        this.activity = tv_mainActivity;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        new UpdateDlg(activity, new UpdateDialogListener(this)).show();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {

    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken
            token) {
        token.continuePermissionRequest();
    }


}
