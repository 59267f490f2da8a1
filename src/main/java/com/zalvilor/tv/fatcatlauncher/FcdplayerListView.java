/*
 * Binds seven buttons in a root view to launches of another app's activities, each named by an
 * explicit component under one fixed package and guarded by an install check. When that package is
 * missing, the check shows a dialog whose OK path asks Dexter for write-storage permission. On a
 * grant, PRDownloader fetches the APK into Utils.getRootDirPath while a progress dialog tracks the
 * bytes, and on completion the file goes to the system package installer. The instance methods
 * read activity and rootView, which only the two-argument constructor sets before it wires the
 * click listeners.
 */
package com.zalvilor.tv.fatcatlauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.utils.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;

public class FcdplayerListView {

    /**
     * Host activity. It serves as the Context for dialogs, toasts and launches, and as Dexter's
     * activity.
     */
    public MainActivity activity;
    /**
     * Layout whose button ids addAction looks up.
     */
    public View rootView;

    /**
     * Passed to downloadFile as the name, so the saved file is this value plus ".apk".
     */
    public final String appName="fcdPlayer";
    /**
     * Checked for installation, and used as the prefix of every launched component's class name.
     */
    public final String packageName="com.fcd.player";
    /**
     * Download source that confirmInstall passes to install.
     */
    public final String apkUrl = "http://downloads.example/player.apk";

    /**
     * Sets no fields, so activity and rootView stay null until they are assigned.
     */
    public FcdplayerListView() {
    }

        /**
         * Returns true when Utils.isAppInstalled reports the package. Otherwise it shows the
         * install dialog and returns false at once, without waiting for the user, so callers skip
         * the launch. The flag 0 is passed to Utils unchanged.
         */
        private  boolean isFcdPlayerInstalled() {
        Context context = activity;
        if (Utils.isAppInstalled(context, packageName,0))
            return true;
            else{

            // OK routes through onInstallConfirmed to confirmInstall, which starts the permission
            // and download chain. Cancel only dismisses the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("Install update")
                    .setMessage("(Attention) Once installed update must be open to activate player.")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onInstallConfirmed(this, dialog, which))
                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return false;

        }
    }
   /**
    * Every open method follows this pattern: the view argument is ignored, the install check runs
    * first, and any failure to start the activity, such as a class name the target app lacks,
    * shows the exception message as a short toast.
    */
   private void openPlayerMain(View v)
   {
        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(
                        new ComponentName(packageName, packageName + ".MainActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openChangePlaylist(View v) {


        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                // The remaining screens are classes under the ".xc.activities" subpackage of the
                // target package.
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCChangePlaylistActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openLive(View v) {

        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCLiveActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openMovies(View v) {


        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCMovieActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openSeries(View v) {


        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCSeriesActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openSearch(View v) {

        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCSearchActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openSettings(View v) {

        if(isFcdPlayerInstalled()) {
            Context context = activity;
            try {
                Intent launch = new Intent();
                launch.setComponent(new ComponentName(packageName, packageName + ".xc.activities.XCSettingActivity"));
                context.startActivity(launch);
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Empty. It is reached through onDownloadStarted from the start/resume listener.
     */
    private static void downloadStarted() {

    }

    private static void downloadPaused() {

    }

    private static void downloadCancelled() {

    }
    /**
     * Converts byte counts to a percent. For example, 3,000,000 of 12,000,000 bytes gives
     * 300,000,000 / 12,000,000 = 25. Multiplying before dividing in long arithmetic keeps the
     * result exact to the percent, and switching to determinate mode replaces the initial spinner
     * with a 0–100 bar.
     */
    private static void showDownloadProgress( ProgressDialog progressDialog, Progress progress) {

        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
    }


        /**
         * Shows a progress dialog, then downloads url into Utils.getRootDirPath as name + ".apk".
         * PRDownloader is initialized on each call with 30-second read and connect timeouts on the
         * application context. Because setCancelable(false) blocks back-press dismissal, only the
         * completion and error callbacks close the dialog.
         */
        private void downloadFile(String apkUrl, final String name) {
            final Context context = activity;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.request_download));
        // Stays indeterminate until the first progress callback.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String dirPath = Utils.getRootDirPath(context);
        final String fileName = name+ ".apk";

            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setReadTimeout(30_000)
                    .setConnectTimeout(30_000)
                    .build();
            PRDownloader.initialize(context.getApplicationContext(), config);

            // The start, pause and cancel listeners are references to static entry points. Only
            // the progress listener captures the dialog.
            PRDownloader.download(apkUrl, dirPath, fileName)
                    .build()
                    .setOnStartOrResumeListener(FcdplayerListView::onDownloadStarted)
                    .setOnPauseListener(FcdplayerListView::onDownloadPaused)

                    .setOnCancelListener(FcdplayerListView::onDownloadCancelled)

                    .setOnProgressListener(progress -> onDownloadProgress(progressDialog, progress))
                    .start(
                            new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {

                                    progressDialog.dismiss();

                                    // Rebuilds the path from the same dirPath and fileName given
                                    // to download, so it points at the saved APK.
                                    File file = new File(dirPath, fileName);
                                    executeFile(file);
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    progressDialog.dismiss();
                                    // Uses the application context for the toast.
                                    Toast.makeText(activity.getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                                }
                            });
        }


        public void executeFile(File apkFile) {
            Context context = activity;
            try {
                Intent intent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Must equal a FileProvider authority declared by the app, or getUriForFile
                    // throws.
                    String authority = "com.norlabex.cat.fcd.player.provider";
                    // A content URI is a URI that identifies data in a provider
                    Uri apkPathUri = FileProvider.getUriForFile(context, authority, apkFile);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setDataAndType(apkPathUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri apkUri = Uri.fromFile(apkFile);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Ignores dialog and which, and always installs apkUrl under appName.
     */
    private void confirmInstall( DialogInterface dialog,int which) {

        install(apkUrl, appName);
    }
    /**
     * Requests WRITE_EXTERNAL_STORAGE for the host activity. Only a grant starts the download, and
     * a denial does nothing. When a rationale is due, the request continues straight to the system
     * prompt without showing one.
     */
    public  void install( final String url, final String name){
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                       startDownload(FcdplayerListView.this, url, name);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * Static bridge to the private downloadFile, called from the anonymous permission listener.
     */
    public static void startDownload(FcdplayerListView view, String url, String name){
        view.downloadFile(url, name);
    }


    /**
     * Requires rootView to hold all seven ids. findViewById returns null for a missing id, and
     * setOnClickListener would then throw.
     */
    private void addAction() {

        rootView.findViewById(R.id.btnCustomers).setOnClickListener(v -> openPlayerMain(v));
        rootView.findViewById(R.id.btnRefresh).setOnClickListener(v -> openChangePlaylist(v));
        rootView.findViewById(R.id.item_fcd_tv).setOnClickListener(v -> openLive(v));
        rootView.findViewById(R.id.item_fcd_movie).setOnClickListener(v -> openMovies(v));
        rootView.findViewById(R.id.item_fcd_series).setOnClickListener(v -> openSeries(v));
        rootView.findViewById(R.id.item_fcd_search).setOnClickListener(v -> openSearch(v));
        rootView.findViewById(R.id.item_fcd_settings).setOnClickListener(v -> openSettings(v));

    }

    /**
     * Both references are stored before addAction, which reads rootView and whose handlers read
     * activity.
     */
    public  FcdplayerListView(MainActivity activity, View root) {
        this.activity = activity;
        this.rootView = root;
        activity.getSharedPreferenceHelper().getSharedPreferenceUser();
        activity.getSharedPreferenceHelper().getConfiguration();
        addAction();
    }

    // Entry points used by the install dialog and download listeners.
    public static void onInstallConfirmed(FcdplayerListView view, DialogInterface dialog, int which) {
        view.confirmInstall(dialog, which);
    }

    public static void onDownloadStarted() {
        downloadStarted();
    }

    public static void onDownloadPaused() {
        downloadPaused();
    }

    public static void onDownloadCancelled() {
        downloadCancelled();
    }

    /**
     * Static bridge for the progress listener. The dialog is passed in because static code has no
     * instance.
     */
    public static void onDownloadProgress(ProgressDialog progressDialog, Progress progress) {
        showDownloadProgress(progressDialog, progress);
    }
}
