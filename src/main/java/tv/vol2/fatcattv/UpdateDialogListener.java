/*
 * Routes the two buttons of the update dialog back to the splash activity held by its
 * UpdatePermissionListener. Update now downloads the configuration's APK through versionUpdate,
 * and skip continues to the home screen after the usual delay.
 */
package tv.vol2.fatcattv;

import android.app.Dialog;

import tv.vol2.fatcattv.dialog.UpdateDlg;

class UpdateDialogListener implements UpdateDlg.DialogUpdateListener {

    public final UpdatePermissionListener updatePermissionListener;

    public UpdateDialogListener(UpdatePermissionListener updatePermissionListener) {
        this.updatePermissionListener = updatePermissionListener;
    }

    @Override
    public void OnUpdateNowClick(Dialog dialog) {
        dialog.dismiss();
        updatePermissionListener.activity.new versionUpdate().execute(updatePermissionListener.activity.configuration.getApk());
    }

    @Override
    public void OnUpdateSkipClick(Dialog dialog) {
        dialog.dismiss();
        TV_MainActivity.startHomeActivityFromBridge(updatePermissionListener.activity);
    }
}
