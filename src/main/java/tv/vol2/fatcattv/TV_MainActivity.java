/*
 * Splash screen that turns a customer code into a server configuration, then either offers an app
 * update or moves on. onCreate asks for storage permission on API 23 to 28 and otherwise calls
 * startApp at once. startApp uses the stored code or shows the code dialog. getConfiguration
 * fetches and saves the configuration, and startNextEvent reads it back into the configuration
 * field and compares versions. A newer remote version goes through UpdatePermissionListener and
 * UpdateDialogListener, which call back into versionUpdate or startHomeActivityFromBridge;
 * otherwise startHomeActivity waits two seconds and opens Connecting or DnsActivity.
 */
package tv.vol2.fatcattv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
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

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tv.vol2.fatcattv.activity.Connecting;
import tv.vol2.fatcattv.activity.DnsActivity;
import com.norlabex.cat.fcd.player.apps.EnigmaUtils;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.utils.Function;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.utils.Utils;

public class TV_MainActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before leaving the splash screen, used by startHomeActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    public SharedPreferenceHelper preferenceHelper;
    public String customerCode;
    public Configuration configuration;
    public ImageView logoView;
    public AlertDialog customerDialog;
    public EditText customerInput;
    public Button cancelButton, okButton, settingButton;
    /**
     * Built once per instance by EnigmaUtils from the byte array; startApp hex-encodes its bytes
     * and sets the result as the shared client's application id.
     */
    private String SPLASH_CODE = EnigmaUtils.enigmatization(new byte[]{(byte) 0xde, (byte) 0xf4, (byte) 0x96, (byte) 0x3f,
            (byte) 0x81, (byte) 0x05, (byte) 0x41, (byte) 0x3e, (byte) 0xf3, (byte) 0x0a, (byte) 0xc5,
            (byte) 0xa2, (byte) 0x8c, (byte) 0xd9, (byte) 0x27, (byte) 0xcb});

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Replaces the VM policy with one built from an empty builder, so no VM-level checks stay
        // active for the process from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        preferenceHelper = new SharedPreferenceHelper(TV_MainActivity.this);
        // Only API 23 through 28 (above 22, below 29) go through the runtime storage-permission
        // check; for example API 26 asks, while API 22 and API 29 start at once.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CheckSDK23Permission();
        } else {
            startApp();
        }
        MasterMindsApp.instance.getNavigationBarHeight(this);
        Utils.FullScreenCall(TV_MainActivity.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckSDK23Permission() {
        List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        // addPermission puts WRITE_EXTERNAL_STORAGE into permissionsList whenever it is not
        // granted, and that list alone decides below whether a request is made.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ / WRITE SD CARD");

        // Request code 1 is passed, but onRequestPermissionsResult ignores the code and the grant
        // results and continues with startApp either way.
        if (permissionsList.size() > 0) {
            requestPermissions(
                    permissionsList.toArray(new String[permissionsList.size()]), 1);
        } else {
            startApp();
        }
        Utils.FullScreenCall(TV_MainActivity.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Returns false only when the permission is missing and no rationale should be shown; in
        // every missing case the permission is added to the list.
        if (ContextCompat.checkSelfPermission(TV_MainActivity.this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // startApp runs whether or not the user granted the permission, so a denial does not stop
        // the splash flow.
        startApp();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startApp() {
        // The application id is set on the shared client before getConfiguration calls that same
        // client for the app response.
        MasterMindsApp.instance.getIptvclient().setApplicationId(EnigmaUtils.bytesToHex(SPLASH_CODE.getBytes()));
        customerCode = preferenceHelper.getSharedPreferenceCUSTOMER();
        if (customerCode != null && !customerCode.isEmpty()) {
            // Whitespace is stripped from the stored code before it is sent; for example "12 34"
            // becomes "1234".
            customerCode = customerCode.replaceAll("\\s", "");
            getConfiguration(customerCode);
        } else {
            // With no stored code the user must type one, and the dialog's OK button passes it to
            // getConfiguration.
            showCustomerDlg();
        }
        // Runs on every startApp, whichever branch was taken, so the shortcut broadcast is sent on
        // each launch.
        createShortCut();
    }

    /**
     * Builds the customer-code dialog and wires its three buttons to the static handlers below,
     * each of which dismisses the dialog first.
     */
    private void showCustomerDlg() {
        AlertDialog.Builder builderCustomer = new AlertDialog.Builder(this);
        LayoutInflater inflaterCustomer = getLayoutInflater();
        View customer_view = inflaterCustomer.inflate(R.layout.tv_dlg_customer_login, null);
        builderCustomer.setView(customer_view);

        View linAlert = customer_view.findViewById(R.id.linAlertCodePin);
        TextView txtAlertMessage = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView("#36454F", linAlert, customer_view,
                R.id.txt_dns);
        txtAlertMessage.setText(getString(R.string.customer));

        customerInput = customer_view.findViewById(R.id.edit_customer);
        customerInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey),
                PorterDuff.Mode.SRC_ATOP);

        cancelButton = customer_view.findViewById(R.id.btnCancel);
        okButton = customer_view.findViewById(R.id.btnOk);
        settingButton = customer_view.findViewById(R.id.btnSetting);

        okButton.setOnClickListener(v -> onCustomerOkClick(this, v));

        cancelButton.setOnClickListener(v -> onCustomerCancelClick(this, v));

        settingButton.setOnClickListener(v -> onCustomerSettingClick(this, v));

        customerDialog = builderCustomer.create();
        // Back press cannot close the dialog; in this code only the three buttons dismiss it.
        customerDialog.setCancelable(false);
        customerDialog.setOnDismissListener(dialog -> onCustomerDialogDismiss(this, dialog));

        // Display set up
        customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The window stays not focusable while it is shown, so the hide-navigation immersive flags
        // apply without the system bars appearing. The flag is cleared afterwards so the code
        // field can take focus and input.
        customerDialog.show();
        customerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sends the typed code as it is, without the whitespace stripping applied to a stored code; if
     * the fetch fails, getConfiguration reopens this dialog.
     */
    public static void onCustomerOkClick(TV_MainActivity activity, View v) {
        activity.customerDialog.dismiss();
        activity.getConfiguration(activity.customerInput.getText().toString());
    }

    /**
     * Only dismisses the dialog; no further step is started here.
     */
    public static void onCustomerCancelClick(TV_MainActivity activity, View v) {
        activity.customerDialog.dismiss();
    }

    public static void onCustomerSettingClick(TV_MainActivity activity, View v) {
        activity.customerDialog.dismiss();
        activity.goToSystemSetting();
    }

    /**
     * Reapplies the not-focusable and immersive flags to the dismissed dialog's window so the
     * system bars stay hidden.
     */
    public static void onCustomerDialogDismiss(TV_MainActivity activity, DialogInterface
            dialog) {
        activity.customerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        activity.customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void goToSystemSetting() {
        // When Utils.isAmazon() is true, a separate settings app is launched if it is installed,
        // or else downloaded and installed through install; other devices open the system settings
        // screen.
        if(Utils.isAmazon()) {
            boolean isSettingsInstalled = Utils.isAppInstalled(this, "com.sett.fos.settings", 0);
            if(isSettingsInstalled) {
                startActivity(getPackageManager().getLaunchIntentForPackage("com.sett.fos.settings"));
            } else {
                install("http://login.provider.example/test/settings.apk", "Setting");
            }
        } else {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        }
    }

    private void startNextEvent() {
        // Reads back the configuration that getConfiguration just stored. Any exception here
        // reaches getConfiguration's catch, which shows the error toast and reopens the code
        // dialog.
        configuration = preferenceHelper.getConfiguration();
        logoView = findViewById(R.id.image_logo);
        // The logo skips Picasso's memory and network caches, so a changed image shows at once.
        // Failures here are ignored, including a null configuration.
        try {
            Picasso.get().load(configuration.getAppLogo()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy
                    (MemoryPolicy.NO_CACHE).into(logoView);
        } catch (Exception e) {

        }
        if (configuration != null) {
            MasterMindsApp.instance.versionCheck();
            MasterMindsApp.instance.loadVersion();
            double version = Double.parseDouble(MasterMindsApp.version_name);

            // version_name must parse as a double. For example, a remote version of 2.1 against a
            // local 2.0 takes the update path, while 2.0 against 2.0 goes straight home.
            if (configuration.getVersion() != null && configuration.getVersion() > version)
                Dexter.withActivity(TV_MainActivity.this)
                        .withPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new UpdatePermissionListener(TV_MainActivity.this)).check();
            else {
                startHomeActivity();
            }
        }
    }

    /**
     * Asks for storage permission through Dexter and downloads only once it is granted. A denial
     * does nothing, and a rationale request simply continues the request.
     */
    public void install(String url, String name) {
        Dexter.withActivity(TV_MainActivity.this)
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
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @SuppressLint("StaticFieldLeak")
    public class versionUpdate extends AsyncTask<String, Integer, String> {

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final String doInBackground(String... param) {
            Context context = TV_MainActivity.this;
            try {

                URL url = new URL(param[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();


                // The APK goes into a fixed Download folder under the app_name string, replacing
                // any earlier file of that name.
                File file = new File("/mnt/sdcard/Download/");
                file.mkdirs();
                File outputFile = new File(file, context.getString(R.string.app_name) + ".apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                // Copies the response in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                int len1;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();

                Function.executeInstallAPk(context, new File("/mnt/sdcard/Download/" + context
                        .getString(
                                R.string.app_name) + ".apk"));

            } catch (Exception e) {
            }
            // Any exception above ends the task with no message, and the result is always null.
            return null;
        }

        @Override
        public final void onProgressUpdate(Integer... progress) {
        }

        @Override
        public final void onPostExecute(String result) {
        }
    }

    /**
     * Downloads to the public Downloads directory as name plus ".apk". A non-cancelable progress
     * dialog stays indeterminate until the first progress callback arrives.
     */
    private void downloadFile(String url, String name) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.request_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String fileName = name + ".apk";
        final String downloadDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS).getAbsolutePath();
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        // The downloader is initialized again, with 30-second read and connect timeouts, on every
        // call.
        PRDownloader.initialize(getApplicationContext(), config);

        PRDownloader.download(url, downloadDir, fileName)
                .build()
                .setOnStartOrResumeListener(() -> { })
                .setOnPauseListener(() -> { })
                .setOnCancelListener(() -> { })
                .setOnProgressListener(progress -> updateDownloadProgress(progressDialog, progress)).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // On success the dialog closes and executeFile opens the installer for the saved
                // file.
                progressDialog.dismiss();
                File outputFile = new File(downloadDir, fileName);
                executeFile(outputFile);
            }

            @Override
            public void onError(com.downloader.Error error) {
                progressDialog.dismiss();
                Toast.makeText(TV_MainActivity.this.getApplicationContext(), "Please check download url",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches the dialog to a determinate 0 to 100 bar; for example 512 of 2048 bytes gives
     * 512*100/2048 = 25.
     */
    public static void updateDownloadProgress(ProgressDialog progressDialog, Progress progress) {
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        int progressPer = (int) (progress.currentBytes * 100 / progress.totalBytes);
        progressDialog.setProgress(progressPer);
    }

    public void createShortCut() {
        // Broadcasts the launcher's install-shortcut action for a shortcut named app_name that
        // opens this activity, with the MasterMindsApp.DUPLICATE extra set to false.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(MasterMindsApp.DUPLICATE, false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), TV_MainActivity.class));
        sendBroadcast(shortcutIntent);
    }

    //To execute file to launch installation dialog
    public void executeFile(File outputFile) {
        try {
            Intent promptInstall;
            // From Android N a FileProvider content URI with a read grant is used, because file
            // URIs handed to another app throw there. Older versions use a plain file URI with
            // ACTION_VIEW.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(FileProvider.getUriForFile(TV_MainActivity.this,
                        "com.norlabex.cat.fcd.player.provider", outputFile),
                        "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri fileUrl = Uri.fromFile(outputFile);
                promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(fileUrl, "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            TV_MainActivity.this.startActivity(promptInstall);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the app response for appCode synchronously, parses it with Gson, and stores the
     * configuration, the code and the FTP host in that order before continuing. The code is saved
     * only after parsing and storing the configuration succeed.
     */
    public void getConfiguration(String appCode) {
        try {
            String response = MasterMindsApp.instance.getIptvclient().getAppResponse(appCode);
            configuration = new Gson().fromJson(response, Configuration.class);
            preferenceHelper.setConfiguration(configuration);
            preferenceHelper.setSharedPreferenceCUSTOMER(appCode);
            preferenceHelper.setSharedPreferenceFtpHost(configuration.getFtp_host());
            startNextEvent();

        } catch (Exception e) {
            // Any failure, including one thrown later inside startNextEvent, shows an error toast
            // and reopens the code dialog for another try.
            Toasty.error(TV_MainActivity.this, getString(R.string.error_config), Toast
                    .LENGTH_SHORT, true).show();
            showCustomerDlg();
        }
    }

    /**
     * The user is read now; after SPLASH_DISPLAY_LENGTH milliseconds, openHomeScreen picks the
     * next screen.
     */
    private void startHomeActivity() {
        final User user = preferenceHelper.getSharedPreferenceUser();
        new Handler().postDelayed(() -> openHomeScreen(this, user), SPLASH_DISPLAY_LENGTH);

    }

    /**
     * Lets UpdateDialogListener reach the private startHomeActivity.
     */
    public static void startHomeActivityFromBridge(TV_MainActivity activity) {
        activity.startHomeActivity();
    }

    /**
     * Connecting, with from_main set, opens only when both a configuration and a stored user
     * exist; otherwise DnsActivity opens. The splash activity finishes in both cases.
     */
    public static void openHomeScreen(TV_MainActivity activity, User user) {
        Intent intent;
        if (activity.configuration != null && user != null) {
            intent = new Intent(activity, Connecting.class);
            intent.putExtra("from_main", true);
        } else {
            intent = new Intent(activity, DnsActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
