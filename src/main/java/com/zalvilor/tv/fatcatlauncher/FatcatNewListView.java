/*
 * Drives the launcher's main tile screen. It binds the tile and header buttons found in rootView,
 * paints the tile icons from a Configuration, and turns taps into activity launches. At
 * construction, a stored Configuration paints the icons right away. loadData then fetches a fresh
 * one for the stored customer without saving it. Tile taps go through moveToHome, which needs a
 * stored User and otherwise opens the customer dialog. Confirming that dialog fetches, stores and
 * applies the typed customer's configuration and then opens MultiDnsActivity, while its setting
 * button opens system settings or downloads and installs an APK through install, downloadFile and
 * executeFile.
 */
package com.zalvilor.tv.fatcatlauncher;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.MultiDnsActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.utils.Utils;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import tv.vol2.fatcattv.activity.Connecting;
import tv.vol2.fatcattv.activity.HomeActivity;

public class FatcatNewListView {
    public MainActivity mainActivity;
    public Configuration configuration;
    /**
     * customerDialog, customerEdit and the three buttons are replaced each time showCustomerDlg
     * runs, so the dialog handlers act on the latest dialog.
     */
    public AlertDialog customerDialog;
    public Button cancelButton;
    public Button okButton;
    public Button settingButton;
    public EditText customerEdit;
    /**
     * Null when no user is stored; moveToHome then shows the customer dialog instead of
     * navigating.
     */
    public User user;
    public View rootView;

    public FatcatNewListView() {}

    public FatcatNewListView(MainActivity mainActivity, View rootView) {
        this.mainActivity = mainActivity;
        this.rootView = rootView;
        // The user is read only here, so a user stored later is not seen by moveToHome until a new
        // instance is built.
        user = mainActivity.getSharedPreferenceHelper().getSharedPreferenceUser();

        try {
            // A previously stored configuration lets the tiles show icons before the fetch in
            // loadData; if reading or painting throws, the exception is swallowed and the tiles
            // stay as they are.
            configuration = mainActivity.getSharedPreferenceHelper().getConfiguration();
            loadIconImagesOnUI(configuration);
        } catch (Exception e){};
        try {
            // With no stored user, user is null, the call throws and SEVER_OFFSET keeps its
            // current value.
            MasterMindsApp.SEVER_OFFSET = user.getOffset();
        } catch (Exception e){}

        // Both steps use rootView, so they run only after it has been assigned above.
        addAction();
        loadData();
    }

    private void addAction(){
        rootView.findViewById(R.id.btnCustomers).setOnLongClickListener(v -> onCustomersLongClick(v));
        rootView.findViewById(R.id.btnCustomers).setOnClickListener(v -> onCustomersClick(v));
        rootView.findViewById(R.id.btnSettings).setOnClickListener(v -> onSettingsClick(v));

        rootView.findViewById(R.id.item_fcd_tv).setOnClickListener(v -> onTvClick(v));
        rootView.findViewById(R.id.item_fcd_movie).setOnClickListener(v -> onMovieClick(v));
        rootView.findViewById(R.id.item_fcd_series).setOnClickListener(v -> onSeriesClick(v));
        rootView.findViewById(R.id.item_fcd_record).setOnClickListener(v -> onRecordClick(v));
        rootView.findViewById(R.id.item_fcd_refresh).setOnClickListener(v -> onRefreshClick(v));
    }


    /**
     * Returning true consumes the long press, so the plain click listener on the same button does
     * not also fire.
     */
    private boolean onCustomersLongClick(View v) {
        showCustomerDlg();
        return true;
    }

    private void onTvClick(View view) {
        moveToHome(0);
    }
    private void onMovieClick(View view) {
        moveToHome(1);
    }
    private void onSeriesClick(View view) {
        moveToHome(2);
    }
    private void onRecordClick(View view) {
        moveToHome(3);
    }
    private void onRefreshClick(View view) {
        moveToHome(4);
    }
    private void onCustomersClick(View view) {
        moveToHome(5);
    }
    private void onSettingsClick(View view) {
        moveToHome(6);
    }

    /**
     * mode travels as the "mode" extra: 0 tv, 1 movie, 2 series, 3 record, 4 refresh, 5 customers,
     * 6 settings, as set by the click handlers above. When the stored new-connected flag is false,
     * the request goes through Connecting tagged with from_main; otherwise it goes straight to
     * HomeActivity.
     */
    private void moveToHome(int mode) {
        if(user != null) {
            if(!mainActivity.getSharedPreferenceHelper().getSharedPreferenceIsNewConnected()) {
                Intent intent = new Intent(mainActivity, Connecting.class);
                intent.putExtra("mode", mode);
                intent.putExtra("from_main", true);
                mainActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mainActivity, HomeActivity.class);
                intent.putExtra("mode", mode);
                mainActivity.startActivity(intent);
            }
        } else {
            showCustomerDlg();
        }
    }

    /**
     * Runs getConfiguration in init mode, so the fetched configuration repaints icons and sets up
     * the background but is not stored, and failures stay silent. Without a stored customer, the
     * fixed default name is used.
     */
    public void loadData() {
        String customer = mainActivity.getSharedPreferenceHelper().getSharedPreferenceCUSTOMER();
        if (customer == null)
            customer = "Purrflix";
        getConfiguration("http://login.tvportal.example", customer, true);
    }

    /**
     * Each icon is loaded with network and memory caching turned off, so every call fetches the
     * images again. The record tile shows the playstore icon and the refresh tile the appdrawer
     * icon.
     */
    public void loadIconImagesOnUI(Configuration configuration) {

        ImageButton ivTV = rootView.findViewById(R.id.item_fcd_tv);
        Picasso.get().load(configuration.getIcons().getLive())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(ivTV);

        ImageButton ivMovie = rootView.findViewById(R.id.item_fcd_movie);
        Picasso.get().load(configuration.getIcons().getMovie())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(ivMovie);

        ImageButton ivSeries  = rootView.findViewById(R.id.item_fcd_series);
        Picasso.get().load(configuration.getIcons().getSeries())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(ivSeries);

        ImageButton ivRecorded  = rootView.findViewById(R.id.item_fcd_record);
        Picasso.get().load(configuration.getIcons().getPlaystore())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(ivRecorded);

        ImageButton ivRefresh  = rootView.findViewById(R.id.item_fcd_refresh);
        Picasso.get().load(configuration.getIcons().getAppdrawer())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(ivRefresh);
    }

    /**
     * The customer name goes to the app's IPTV client, and the JSON reply is parsed with Gson into
     * a Configuration; any exception, including one from an unparsable reply, lands in the catch.
     * With is_init false, the configuration, customer name and FTP host are stored and multidns
     * runs, and a failure shows the error_config toast.
     */
    private void getConfiguration(final String dns, final String customer, Boolean is_init) {
        try {
            String customer_data = MasterMindsApp.instance.getIptvclient().getAppResponse(customer);
            configuration = new Gson().fromJson(customer_data, Configuration.class);
            loadIconImagesOnUI(configuration);
            // Icons are painted and the field is set before this call and the storing steps, so if
            // a later step throws, the screen already shows the new icons but nothing is stored.
            configuration.setupBackgroundActivity(mainActivity);

            if (!is_init) {
                mainActivity.getSharedPreferenceHelper().setConfiguration(configuration);
                mainActivity.getSharedPreferenceHelper().setSharedPreferenceCUSTOMER(customer);

                mainActivity.getSharedPreferenceHelper().setSharedPreferenceFtpHost(configuration.getFtp_host());

                multidns();
            }
        } catch (Exception e) {
            if (!is_init)
                Toast.makeText(mainActivity, mainActivity.getString(R.string.error_config), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Opens MultiDnsActivity only once a configuration has been set on this instance.
     */
    private void multidns() {
        if (configuration != null) {
            Intent intent = new Intent(mainActivity, MultiDnsActivity.class);
            mainActivity.startActivity(intent);
        }
    }

    /**
     * When Utils.isAmazon() is true, the named settings package is launched if installed,
     * otherwise an APK named Setting is downloaded and installed. Other devices open the platform
     * settings screen with request code 0.
     */
    private void goToSystemSetting() {
        if (Utils.isAmazon()) {
            String packagename = "com.sett.fos.settings";
            if (Utils.isAppInstalled(mainActivity, packagename, 0)) {
                Intent launchIntent = mainActivity.getPackageManager().getLaunchIntentForPackage(packagename);
                mainActivity.startActivity(launchIntent);
            } else {
                String downloadurl = "http://login.tvportal.example/test/settings.apk";
                install(downloadurl, "Setting");
            }
        } else {
            mainActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        }
    }

    public void showCustomerDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // A fresh dialog is built on every call, and the fields are rebound to its views.
        View dlgView = mainActivity.getLayoutInflater().inflate(R.layout.dlg_customer_login, null);
        builder.setView(dlgView);

        ((TextView) LayoutInflaterHelper.setBackgroundColorAndFindView("#400000", dlgView.findViewById(R.id.linAlertCodePin), dlgView, R.id.txt_dns)).setText(mainActivity.getString(R.string.customer));

        customerEdit = dlgView.findViewById(R.id.edit_customer);
        customerEdit.getBackground().mutate().setColorFilter(mainActivity.getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        cancelButton = dlgView.findViewById(R.id.btnCancel);
        okButton = dlgView.findViewById(R.id.btnOk);
        settingButton = dlgView.findViewById(R.id.btnSetting);

        okButton.setOnClickListener(v -> onDialogOkClick(v));
        cancelButton.setOnClickListener(v -> onDialogCancelClick(v));
        settingButton.setOnClickListener(v -> onDialogSettingClick(v));

        customerDialog = builder.create();

        // Non-cancelable, so back presses and outside taps cannot close it; only its three buttons
        // dismiss it.
        customerDialog.setCancelable(false);
        // Keep the dialog window unfocusable and in immersive mode when it is dismissed
        customerDialog.setOnDismissListener(dialog -> {
            customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            customerDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        // The window is made unfocusable with immersive flags before show so the system bars stay
        // hidden as it appears. The flag is cleared after show so the edit field can take focus
        // and text input.
        customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        customerDialog.show();
        customerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void onDialogOkClick(View view){
        customerDialog.dismiss();
        // Fetches with is_init false, so on success the typed customer's configuration is stored
        // and MultiDnsActivity opens; on failure a toast appears.
        getConfiguration("http://login.tvportal.example", customerEdit.getText().toString(), false);
    }

    private void onDialogSettingClick(View view) {
        customerDialog.dismiss();
        goToSystemSetting();
    }

    private void onDialogCancelClick(View view) {
        customerDialog.dismiss();
    }


    /**
     * Execute the apk file.
     *
     * @param apkFile is the apk get from server.
     */
    public void executeFile(File apkFile) {
        // Below Android N a file URI is used with ACTION_VIEW. From N on, a FileProvider content
        // URI is used, so the authority must match the provider the app declares, and the read
        // grant lets the installer open it. Any failure is only printed.
        try {
            int sdk = android.os.Build.VERSION.SDK_INT;
            Intent intent;
            if (sdk < Build.VERSION_CODES.N) {
                Uri uri = Uri.fromFile(apkFile);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkUri = FileProvider.getUriForFile(mainActivity, "com.norlabex.cat.fcd.player.provider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            mainActivity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void install(final String url, final String name) {
        // Only a granted WRITE_EXTERNAL_STORAGE permission starts the download. A denial does
        // nothing, and when a rationale is due the request simply continues without showing one.
        Dexter.withActivity(mainActivity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                downloadFile(url, name);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {   }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) { permissionToken.continuePermissionRequest(); }
        }).check();
    }


    private void downloadFile(String url, String name) {

        // The dialog stays indeterminate until the first progress callback and cannot be
        // cancelled, so it closes only on completion or error.
        ProgressDialog progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setMessage(mainActivity.getResources().getString(R.string.request_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // For example, name Setting gives Setting.apk in the directory from Utils.getRootDirPath.
        String fileName = name + ".apk";

        String dirPath = Utils.getRootDirPath(mainActivity);

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();


        // PRDownloader is initialized again on every download, with 30-second read and connect
        // timeouts.
        PRDownloader.initialize(mainActivity.getApplicationContext(), config);

        PRDownloader.download(url, dirPath, fileName).build()
                .setOnStartOrResumeListener(() -> {})
                .setOnPauseListener(() -> {})
                .setOnCancelListener(() -> {})
                .setOnProgressListener(progress -> applyDownloadProgress(progressDialog, progress))
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressDialog.dismiss();
                        // Rebuilds the same path the download wrote to and hands it to executeFile
                        // to start the installer.
                        File file = new File(dirPath, fileName);
                        executeFile(file);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        progressDialog.dismiss();
                        Toast.makeText(mainActivity.getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Switches to a 0 to 100 bar; the product is computed before the cast, e.g. 2,500,000 of
     * 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
     */
    private static void applyDownloadProgress(ProgressDialog progressDialog, Progress progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
    }

}
