/*
 * Lists downloadable apps in a grid and installs or launches them. onCreate reads a mode extra
 * and, when a configuration exists, fetches either the addon list or the store list
 * asynchronously; the response replaces the shared adapter on the grid. Tapping an entry launches
 * the app if the installed copy is at least the listed version. Otherwise the entry goes through
 * install, which asks for storage permission, downloads the APK behind a progress dialog and hands
 * the file to the system installer. A URL typed into the text field follows the same install path,
 * and pressing back deletes the download directory before closing.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.PersonalStoreAdapter;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.PersonalStore;
import com.norlabex.cat.fcd.player.remote.RetroClass;
import com.norlabex.cat.fcd.player.utils.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalStoreActivity extends Activity {

    public SharedPreferenceHelper preferences;
    public Configuration configuration = new Configuration();
    public GridView storeGrid;
    public EditText urlInput;
    public RelativeLayout goLayout;

    /**
     * PRDownloader lifecycle callbacks that this screen registers but does nothing with.
     */
    private static void onDownloadStartOrResume() {
        //ignore
    }

    private static void onDownloadPause() {
        //ignore
    }

    private static void onDownloadCancel() {
        //ignore
    }

    /**
     * Leaves indeterminate mode on the first progress report and shows a percentage from 0 to 100.
     * Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 / 2048 =
     * 25.
     */
    private static void updateProgressBar(ProgressDialog progressDialog, Progress progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        int percent = (int) (progress.currentBytes * 100 / progress.totalBytes);
        progressDialog.setProgress(percent);
    }

    /**
     * Deletes depth-first: children are removed before their directory, because File.delete fails
     * on a directory that still has entries.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Shows a non-cancelable progress dialog, then saves the download as name plus ".apk" in the
     * directory from Utils; for example, "Store" becomes Store.apk. On completion the dialog
     * closes and the file goes to executeFile; on error the dialog closes and a toast is shown.
     */
    private void downloadFile(String url, String name) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.request_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileName = name + ".apk";
        String rootDirPath = Utils.getRootDirPath(this);
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();

        // The downloader is initialised with 30-second read and connect timeouts on every call,
        // before the request is built.
        PRDownloader.initialize(getApplicationContext(), config);

        PRDownloader.download(url, rootDirPath, fileName).build().setOnStartOrResumeListener(
                PersonalStoreActivity::onDownloadStartOrResume).setOnPauseListener(
                PersonalStoreActivity::onDownloadPause).setOnCancelListener(
                PersonalStoreActivity::onDownloadCancel).setOnProgressListener(
                progress -> updateProgressBar(progressDialog, progress)).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                File file = new File(rootDirPath, fileName);
                executeFile(file);
            }

            @Override
            public void onError(com.downloader.Error error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }

    private void openStore(AdapterView<?> parent, View clickedView, int position, long id) {
        // Reads the entry from whichever adapter the last list response installed, so positions
        // refer to that list.
        PersonalStore addon = adapter.getItem(position);
        openApp(addon);
    }

    private void installFromUrl(View clickedView) {
        // An empty field only shows a toast; otherwise the typed URL is downloaded under the fixed
        // name "Store".
        if (urlInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please put the app url", Toast.LENGTH_SHORT).show();
        } else {
            install(urlInput.getText().toString(), "Store");
        }

    }

    private void openApp(PersonalStore addon) {
        // When the app is installed at a high enough version, it is launched. The regular launcher
        // intent is tried first, then the leanback one, and if neither exists nothing happens.
        // Otherwise the listed URL is installed.
        if (isAppInstalled(this, addon.getId(), addon.getVersion_code())) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(addon.getId());
            if (launchIntent == null) launchIntent = getPackageManager().getLeanbackLaunchIntentForPackage(addon.getId());
            if (launchIntent != null) startActivity(launchIntent);
        } else {
            install(addon.getUrl(), addon.getName());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key-down the download directory is removed and the activity finished; the event
        // is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            deleteRecursive(new File(Utils.getRootDirPath(this)));
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    public void executeFile(File file) {

        try {

            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri apkUri = FileProvider.getUriForFile(
                        this, "com.norlabex.cat.fcd.player.provider",
                        file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);

        } catch (Exception e) {
            // Any failure to start the installer is shown in a long toast instead of propagating.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set by whichever of getAddons or getStores responds, and read by openStore.
     */
    public PersonalStoreAdapter adapter;

    /**
     * Requests the addon list from the endpoint held in the configuration. Retrofit delivers these
     * callbacks on the main thread, so the grid can be changed directly; addons use the addon row
     * layout in four columns.
     */
    public void getAddons() {
        RetroClass.getAPIService("https://www.google.com").getAddons(configuration.getAddons()).enqueue(new Callback<List<PersonalStore>>() {
            @Override
            public void onFailure(Call<List<PersonalStore>> call, Throwable t) {

                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<List<PersonalStore>> call, Response<List<PersonalStore>> response) {
                try {
                    // Any exception while building the adapter is only logged, which leaves the
                    // grid as it was.
                    adapter = new PersonalStoreAdapter(PersonalStoreActivity.this, R.layout.row_addon_store, response.body());
                    storeGrid.setAdapter(adapter);
                    storeGrid.setNumColumns(4);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same flow as getAddons, with the store endpoint, the store row layout and two
     * columns.
     */
    public void getStores() {
        RetroClass.getAPIService("https://www.google.com").getStores(configuration.getStoreConfig()).enqueue(new Callback<List<PersonalStore>>() {
            @Override
            public void onFailure(Call<List<PersonalStore>> call, Throwable t) {

                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<List<PersonalStore>> call, Response<List<PersonalStore>> response) {
                try {
                    adapter = new PersonalStoreAdapter(PersonalStoreActivity.this, R.layout.row_personal_store, response.body());
                    storeGrid.setAdapter(adapter);
                    storeGrid.setNumColumns(2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads only after WRITE_EXTERNAL_STORAGE is granted. A denial does nothing, and when a
     * rationale is due the request simply continues without showing one.
     */
    public void install(String url, String name) {
        Dexter.withActivity(PersonalStoreActivity.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startDownload(PersonalStoreActivity.this, url, name);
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

    private static void startDownload(PersonalStoreActivity activity, String url, String name) {
        activity.downloadFile(url, name);
    }

    /**
     * Returns true only when the package exists and its versionCode is at least the required one.
     * For example, installed 12 against required 10 gives true, and against 15 gives false, so the
     * older copy is downloaded again. A package that is not found gives false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName, int version) {
        PackageManager pm = activity.getPackageManager();
        boolean isInstalled;
        try {

            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = (packageInfo.versionCode >= version);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_personal_store);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        // This layout also uses the rvCategory id for its grid.
        storeGrid = findViewById(R.id.rvCategory);
        urlInput = findViewById(R.id.txt_url);
        goLayout = findViewById(R.id.relative_layout_go);
        preferences = new SharedPreferenceHelper(this);

        configuration = preferences.getConfiguration();
        if(configuration!=null){
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }

        preferences.getSharedPreferenceUser();
        // Mode "addons" loads the addon list and "store" loads the store list. Any other value, or
        // a missing configuration, leaves the grid empty.
        String mode = getIntent().getStringExtra("mode");


        if (configuration != null) switch (mode) {

            case "addons":

                getAddons();
                break;

            case "store":

                getStores();
                break;


        }

        storeGrid.setOnItemClickListener((parent, view, position, id) -> openStore(parent, view, position, id));

        goLayout.setOnClickListener(v -> installFromUrl(v));
    }


    @Override
    public final void onResume() {
        super.onResume();

    }

}
