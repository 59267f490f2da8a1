/*
 * Runs the launcher's home screen: it reads the stored user and configuration, fetches a fresh
 * configuration from a fixed portal to restyle the tiles, and sends each tile click either to an
 * in-app screen or to an external app listed in the configuration. The constructor fills the
 * fields first, then starts the asynchronous fetch, then wires the click listeners. A tile clicked
 * with no stored user opens the customer dialog. That dialog's OK button fetches again with isInit
 * false, which adopts and saves the configuration and customer. An external app that is not
 * installed is downloaded by PRDownloader once storage permission is granted, then handed to the
 * system package installer.
 */
package com.zalvilor.tv.fatcatlauncher;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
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
import com.norlabex.cat.fcd.player.activity.catchup.CatchupCategoryActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.live.ListChannelLiveActivity;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelNewActivity;
import com.norlabex.cat.fcd.player.activity.settings.PersonalStoreActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.remote.RetroClass;
import com.norlabex.cat.fcd.player.utils.Utils;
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

import es.dmoral.toasty.Toasty;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FatcatListView {
    public Button okButton;
    public Button settingButton;
    public Button cancelButton;
    public EditText customerInput;
    /**
     * Owning activity; every preference read and every screen launch in this class goes through
     * it.
     */
    public MainActivity activity;
    /**
     * Rebuilt on each showCustomerDlg call and kept here so the button lambdas and the dismiss
     * listener reach the current dialog.
     */
    public AlertDialog customerDialog;
    /**
     * Read once at construction and never refreshed here; while it is null, live, movie, serie,
     * settings and startTvGuideActivity return without doing anything.
     */
    public User user;
    /**
     * Starts as the stored configuration and is replaced only by a successful fetch with isInit
     * false; the tile handlers index into its external-apps list.
     */
    public Configuration configuration;
    public View rootView;

    /**
     * Leaves every field null, so any method that touches activity or rootView throws until those
     * fields are assigned.
     */
    public FatcatListView() {
    }

    public FatcatListView(MainActivity activity, View rootView) {
        // The fields are set before loadData because its asynchronous callback uses activity and
        // rootView.
        this.activity = activity;
        this.rootView = rootView;
        user = activity.getSharedPreferenceHelper().getSharedPreferenceUser();
        configuration = activity.getSharedPreferenceHelper().getConfiguration();
        // If no user is stored, user is null and the call throws; the empty catch leaves
        // SEVER_OFFSET as it was.
        try {
            MasterMindsApp.SEVER_OFFSET = user.getOffset();
        } catch (Exception e) {
        }

        // loadData fetches with isInit true, so the startup response restyles the screen but does
        // not overwrite the stored configuration.
        loadData();
        addAction();
    }


    private void addAction() {
        // Returning true consumes the long press, so the short-click listener below does not also
        // run.
        rootView.findViewById(R.id.btnCustomers).setOnLongClickListener(v -> {
            showCustomerDlg();
            return true;
        });

        rootView.findViewById(R.id.btnCustomers).setOnClickListener(v -> multidns());
        rootView.findViewById(R.id.item_fcd_tv).setOnClickListener(v -> onTvClick(v));
        rootView.findViewById(R.id.item_fcd_movie).setOnClickListener(v -> onMovieClick(v));
        rootView.findViewById(R.id.item_fcd_series).setOnClickListener(v -> onSeriesClick(v));
        // The extras tile runs the settings handler and the options tile opens addons, matching
        // the icons loadIconImagesOnUI puts on them.
        rootView.findViewById(R.id.item_fcd_extras).setOnClickListener(v -> onSettingsClick(v));
        rootView.findViewById(R.id.item_fcd_options).setOnClickListener(v -> onAddonsClick(v));

    }

    private void multidns() {
        // Does nothing until a configuration is stored or adopted from a dialog-triggered fetch.
        if (configuration != null)
            activity.startActivity(new Intent(activity, MultiDnsActivity.class));
    }

    private void catchup(View view) {
        // Starts the catch-up screen only when a user was stored at construction.
        if (user != null) {
            activity.startActivity(new Intent(activity, CatchupCategoryActivity.class));
        }
    }

    //****************************************************************************************************************************************
    // user can Live here
    //****************************************************************************************************************************************
    public void live(View v) {
        if (user != null) {
            SelectedChannel data = activity.getSharedPreferenceHelper().getSharedPreferenceSelectedChannel();
            // Reopens the last live category when the stored selected channel has a non-empty URL;
            // otherwise starts at category 0.
            if (data != null && data.getUrl().length() > 0) {
                startListChannelActivity(data.getPosCategoryLive(), false);
            } else {
                startListChannelActivity(0, false);
            }
        }

    }

    public void loadData() {
        String customer = activity.getSharedPreferenceHelper().getSharedPreferenceCUSTOMER();
        // Falls back to a fixed default customer name when none is stored.
        if (customer == null)
            customer = "DemoCustomer";
        getConfiguration("http://login.portal.example", customer, true);
    }

    private void getConfiguration(String url, final String customer, final Boolean isInit) {
        // Retrofit's enqueue runs the request off the caller; on Android the callbacks arrive on
        // the main thread, so they may touch views directly.
        RetroClass.getAPIService(url).getConfiguration(customer).enqueue(new Callback<Configuration>() {
            @Override
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                if (response.body() != null && response.isSuccessful()) {
                    // Icons and background are applied on every successful response, whether or
                    // not isInit is set.
                    loadIconImagesOnUI(response.body());
                    response.body().setupBackgroundActivity(activity);
                    // The field is assigned before multidns() so its null check passes, and then
                    // the configuration, customer, recording host and FTP host are saved.
                    if (isInit == false) {
                        configuration = response.body();
                        multidns();
                        activity.getSharedPreferenceHelper().setConfiguration(configuration);
                        activity.getSharedPreferenceHelper().setSharedPreferenceCUSTOMER(customer);
                        activity.getSharedPreferenceHelper().setSharedPreferenceRecordingHost(configuration.getRecording_host());
                        activity.getSharedPreferenceHelper().setSharedPreferenceFtpHost(configuration.getFtp_host());
                    }
                } else {
                    // Retrofit leaves the body null for non-2xx statuses as well, so this error
                    // shows for those too.
                    if (response.body() == null) {
                        Toasty.error(activity, activity.getString(R.string.error_config), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Configuration> call, Throwable t) {
                // Transport failures such as timeouts or no network show the throwable's message.
                Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void movie(View v) {
        if (user != null) {
            Intent intent = new Intent(activity, ConnectingActivity.class);
            // ConnectingActivity reads the "media_type" extra; this path passes "movie" and serie
            // passes "series".
            intent.putExtra("media_type", "movie");
            activity.startActivity(intent);
        }
    }

    public void serie(View v) {
        if (user != null) {
            Intent intent = new Intent(activity, ConnectingActivity.class);
            intent.putExtra("media_type", "series");
            activity.startActivity(intent);
        }
    }

    public void settings(View v) {
        if (user != null) {
            // Uses request code 1, which differs from the 0 that goToSystemSetting uses for the
            // system settings screen.
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class),1);
        }
    }

    public void install(String url, final String name) {
        // The download starts only after WRITE_EXTERNAL_STORAGE is granted; a denial ends the flow
        // silently.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        downloadFile(url, name);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request straight away without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    //****************************************************************************************************************************************
    // Show Customer A Input Dialog Here
    //****************************************************************************************************************************************

    public void showCustomerDlg() {
        // Each call inflates a fresh layout and replaces the button and input fields with views
        // from the new dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dlgAlert = inflater.inflate(R.layout.dlg_customer_login, null);
        alertDialogBuilder.setView(dlgAlert);

        // The helper is given a color, the container view, the dialog root and an id, and its
        // result is cast to the dialog's label TextView.
        TextView txt_dns = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView("#400000", dlgAlert.findViewById(R.id.linAlertCodePin), dlgAlert, R.id.txt_dns);
        txt_dns.setText(activity.getString(R.string.customer));
        customerInput = dlgAlert.findViewById(R.id.edit_customer);
        Drawable drawable = customerInput.getBackground();
        // mutate() gives this EditText its own drawable state, so the grey filter does not tint
        // other views that share the drawable.
        drawable = drawable.mutate();
        drawable.setColorFilter(activity.getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        cancelButton = dlgAlert.findViewById(R.id.btnCancel);
        okButton = dlgAlert.findViewById(R.id.btnOk);
        settingButton = dlgAlert.findViewById(R.id.btnSetting);


        okButton.setOnClickListener(v -> {
            customerDialog.dismiss();
            // Sends the typed text even when it is empty; isInit false makes a successful response
            // replace and save the configuration.
            getConfiguration("http://login.portal.example", customerInput.getText().toString(), false);
        });
        cancelButton.setOnClickListener(v -> {
            customerDialog.dismiss();
        });
        settingButton.setOnClickListener(v -> {
            customerDialog.dismiss();
            goToSystemSetting();
        });

        // Created after the listeners are attached, because those lambdas read customerDialog only
        // when a button is clicked.
        customerDialog = alertDialogBuilder.create();
        // Back and outside taps do not close the dialog, so only the three buttons dismiss it.
        customerDialog.setCancelable(false);
        customerDialog.setOnDismissListener(dialog -> onCustomerDialogDismiss(dialog));
        // Not focusable while showing, so the system bars stay hidden
        customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        customerDialog.show();
        // Clearing the flag after show() lets the dialog take focus again, so the EditText and
        // remote navigation work.
        customerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    private void goToSystemSetting() {
        // When Utils.isAmazon() is true, it launches that settings package if installed or else
        // downloads an APK saved as "Setting.apk". Otherwise it opens the system settings with
        // request code 0.
        if (Utils.isAmazon()) {
            if (Utils.isAppInstalled(activity, "com.sett.fos.settings", 0)) {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.sett.fos.settings"));
            } else {
                install("http://login.portal.example/test/settings.apk", "Setting");
            }
        } else
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    public void startListChannelActivity(int category_pos, boolean is_full) {

        // Live format 0 goes to the category guide and ignores category_pos; any other value opens
        // LiveChannelNewActivity at that position.
        if (activity.getSharedPreferenceHelper().getSharedPreferenceLiveFormat() == 0) {
            startTvGuideActivity(true, is_full);
        } else {
            Intent intent;
            intent = new Intent(activity, LiveChannelNewActivity.class);
            intent.putExtra("category_pos", category_pos);
            intent.putExtra("is_full", is_full);
            activity.startActivity(intent);
        }

    }

    //****************************************************************************************************************************************
    // start TVGuide Activity here
    //****************************************************************************************************************************************

    private void startTvGuideActivity(boolean is_live, boolean is_full) {

        if (user != null) {
            Intent intent;

            // is_full reads the category from the stored selected channel; live() passes false, so
            // it reaches CategoryLiveActivity.
            if (is_full) {
                intent = new Intent(activity, ListChannelLiveActivity.class);
                intent.putExtra("category_pos", activity.getSharedPreferenceHelper().getSharedPreferenceSelectedChannel().getPosCategoryLive());
                intent.putExtra("is_full", is_full);
            } else {
                intent = new Intent(activity, CategoryLiveActivity.class);
                intent.putExtra("is_live", is_live);
            }

            activity.startActivity(intent);
        }

    }


    public void executeFile(File file) {
        try {
            int apiVersion = android.os.Build.VERSION.SDK_INT;
            Context context = activity;
            if (apiVersion >= Build.VERSION_CODES.N) {
                Uri downloaded_apk = FileProvider.getUriForFile(context, "com.norlabex.cat.fcd.player.provider", file);
                // The provider authority must match the one declared for the app, or getUriForFile
                // throws and the catch below only logs.
                Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                i.setDataAndType(downloaded_apk, "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(i);
            } else {
                Uri uri = Uri.fromFile(file);

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(install);
            }
        } catch (Exception e) {
            // A failure to start the installer is only logged, so the user sees no message.
            e.printStackTrace();
        }
    }

    private void downloadFile(String url, final String name) {
        // A new non-cancelable dialog is made for each download; it stays indeterminate until the
        // first progress callback.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.request_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // For example, name "Setting" is saved as "Setting.apk" under Utils.getRootDirPath.
        final String docName = name + ".apk";
        final String docPath = Utils.getRootDirPath(activity);

        // Read and connect timeouts are each 30,000 ms.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();

        // Initialization runs before every download, so this method never depends on PRDownloader
        // having been set up elsewhere.
        PRDownloader.initialize(activity.getApplicationContext(), config);
        PRDownloader.download(url, docPath, docName)
                .build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {
                })
                .setOnCancelListener(() -> {
                })
                .setOnProgressListener(progress -> updateProgress(progressDialog, progress))
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressDialog.dismiss();
                        // Rebuilds the same directory and file name given to the download, so the
                        // installer opens the file just written.
                        File file = new File(docPath, docName);
                        executeFile(file);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        progressDialog.dismiss();
                        // Any download error closes the dialog and shows a fixed message.
                        Toast.makeText(activity.getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * The first callback switches the bar to a determinate 0–100 scale.
     */
    private static void updateProgress(final ProgressDialog progressDialog, Progress progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        // The multiply is done in long before the divide; for example, 5,000,000 of 20,000,000
        // bytes gives 500,000,000 / 20,000,000 = 25.
        progressDialog.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));

    }

    /**
     * Loads one icon per tile from the configuration's icon URLs; no two tiles use the same
     * getter.
     */
    private void loadIconImagesOnUI(Configuration configuration) {
        RequestCreator requestCreator;
        ImageButton live_item = rootView.findViewById(R.id.item_fcd_tv);
        requestCreator = Picasso.get().load(configuration.getIcons().getLive());
        // NO_CACHE on both the network and memory policies makes each configuration fetch reload
        // the icons from the server instead of showing stale images.
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(live_item);

        ImageButton movie_item = rootView.findViewById(R.id.item_fcd_movie);
        requestCreator = Picasso.get().load(configuration.getIcons().getMovie());
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(movie_item);

        ImageButton series_item = rootView.findViewById(R.id.item_fcd_series);
        requestCreator = Picasso.get().load(configuration.getIcons().getSeries());
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(series_item);

        ImageButton options_item = rootView.findViewById(R.id.item_fcd_options);
        requestCreator = Picasso.get().load(configuration.getIcons().getOptions());
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(options_item);

        ImageButton extras_item = rootView.findViewById(R.id.item_fcd_extras);
        // The extras tile shows the "settings" icon, matching its click handler onSettingsClick.
        requestCreator = Picasso.get().load(configuration.getIcons().getSettings());
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(extras_item);

    }

    /**
     * Tile handlers check the stored user in preferences at click time, while the launch helpers
     * they fall back to check the user field read at construction.
     */
    private void onTvClick(View view) {
        try {
            if (activity.getSharedPreferenceHelper().getSharedPreferenceUser() == null) {
                showCustomerDlg();
                return;
            }
            // Slot 0 of the external-apps list belongs to the TV tile; if it is active, that app
            // is launched or installed instead of the built-in live screen.
            if (configuration != null && configuration.getExternal_apps().get(0).isIs_active()) {
                if (Utils.isAppInstalled(activity, configuration.getExternal_apps().get(0).getPackage_name(), 0)) {
                    // Utils.isAppInstalled is checked first, so the launch intent is requested
                    // only for a package it reports as installed.
                    activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(configuration.getExternal_apps().get(0).getPackage_name()));
                } else {
                    install(configuration.getExternal_apps().get(0).getUrl(), configuration.getExternal_apps().get(0).getName());
                }
            } else {
                live(null);
            }
        } catch (Exception e) {
            // Unlike the other tile handlers, any exception here, such as a short external-apps
            // list, becomes a toast instead of crashing.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onMovieClick(View view) {
        if (activity.getSharedPreferenceHelper().getSharedPreferenceUser() == null) {
            showCustomerDlg();
            return;
        }
        // Slot 1 belongs to the movie tile; an inactive slot or a missing configuration falls back
        // to the built-in movie flow.
        if (configuration != null && configuration.getExternal_apps().get(1).isIs_active()) {
            if (Utils.isAppInstalled(activity, configuration.getExternal_apps().get(1).getPackage_name(), 0)) {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(configuration.getExternal_apps().get(1).getPackage_name()));
            } else {
                install(configuration.getExternal_apps().get(1).getUrl(), configuration.getExternal_apps().get(1).getName());
            }
        } else {
            movie(null);
        }
    }

    private void onSeriesClick(View view) {
        if (activity.getSharedPreferenceHelper().getSharedPreferenceUser() == null) {
            showCustomerDlg();
            return;
        }
        // Slot 2 belongs to the series tile and uses the same launch, install or fallback order.
        if (configuration != null && configuration.getExternal_apps().get(2).isIs_active()) {
            if (Utils.isAppInstalled(activity, configuration.getExternal_apps().get(2).getPackage_name(), 0)) {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(configuration.getExternal_apps().get(2).getPackage_name()));
            } else {
                install(configuration.getExternal_apps().get(2).getUrl(), configuration.getExternal_apps().get(2).getName());
            }
        } else {
            serie(null);
        }
    }

    private void onSettingsClick(View view) {
        if (activity.getSharedPreferenceHelper().getSharedPreferenceUser() == null) {
            showCustomerDlg();
            return;
        }
        // The extras tile reads slot 4 of the external-apps list.
        if (configuration != null && configuration.getExternal_apps().get(4).isIs_active()) {
            if (Utils.isAppInstalled(activity, configuration.getExternal_apps().get(4).getPackage_name(), 0)) {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(configuration.getExternal_apps().get(4).getPackage_name()));
            } else {
                install(configuration.getExternal_apps().get(4).getUrl(), configuration.getExternal_apps().get(4).getName());
            }
        } else {
            settings(null);
        }
    }

    /**
     * Addons always open the in-app store with mode "addons" and never consult the external-apps
     * list.
     */
    private void onAddonsClick(View view) {
        if (activity.getSharedPreferenceHelper().getSharedPreferenceUser() == null) {
            showCustomerDlg();
        } else {
            Intent intent = new Intent(activity, PersonalStoreActivity.class);
            intent.putExtra("mode", "addons");
            activity.startActivity(intent);
        }
    }

    private void onCustomerDialogDismiss(DialogInterface dialogInterface) {
        // Reapplies the not-focusable and immersive flags as the dialog closes, so the system bars
        // stay hidden during the transition.
        customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
