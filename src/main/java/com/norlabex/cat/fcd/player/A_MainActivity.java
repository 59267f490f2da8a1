/*
 * Runs the app's launch screen: it checks location and storage permissions, takes a customer code
 * from preferences or from a dialog, fetches and stores a configuration for that code, and after a
 * fixed delay forwards to a connecting, TV home or multi-DNS screen. When Utils.isAmazon() is
 * false it also connects a Play Billing client and sets the paid flag when a purchase of
 * PRODUCT_ID passes the signature check. If the configuration reports a newer version than the
 * installed one, it offers an update that downloads an APK into the public Downloads folder and
 * hands it to the installer. The configuration field and preferenceHelper are shared by most
 * steps, so preferenceHelper must be created in onCreate before startApp or any purchase handling
 * runs.
 */
package com.norlabex.cat.fcd.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.activity.MultiDnsActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeTVActivity;
import com.norlabex.cat.fcd.player.apps.EnigmaUtils;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.dlg.UpdateDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.utils.Function;
import com.norlabex.cat.fcd.player.utils.Security;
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

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Billing results reach this activity through onPurchasesUpdated because checkBillingClient builds
 * the client with setListener(this).
 */
public class A_MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public SharedPreferenceHelper preferenceHelper;
    public ImageView logoView;
    public String customerCode;
    public MaterialDialog progressDialog;
    public Button cancelButton;
    public EditText customerInput;
    public AlertDialog customerDialog;
    public BillingClient billingClient;
    /**
     * Delay in milliseconds between finishing the configuration steps and opening the next screen,
     * applied by startHomeActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 4000;
    /**
     * Produced once per instance by EnigmaUtils.enigmatization; startApp passes its bytes through
     * EnigmaUtils.bytesToHex to set the client's application id.
     */
    private String SPLASH_CODE = EnigmaUtils.enigmatization(new byte[]{-34, -12, -106, 63, -127, 5, 65, 62, -13, 10, -59, -94, -116, -39, 39, -53});
    /**
     * Starts non-null, but getConfiguration replaces it with the parsed response and
     * startNextEvent with the stored copy, so later code checks it for null.
     */
    public Configuration configuration = new Configuration();
    /**
     * Compared with the first SKU of each purchase in processPurchases; purchases of any other
     * product leave the paid flag unchanged.
     */
    private String PRODUCT_ID = "fatcat_xc_subscription";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Hides the status bar for the splash screen; Utils.FullScreenCall at the end of onCreate
        // adds its own full-screen handling.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        preferenceHelper = new SharedPreferenceHelper(A_MainActivity.this);
        // Indeterminate dialog (progress(true, 0)) that versionUpdate shows and dismisses around
        // the APK download.
        progressDialog = new MaterialDialog.Builder(A_MainActivity.this)
                .title(getString(R.string.downloading_in_progress))
                .content(getString(R.string.downloading_in_progress))
                .backgroundColorRes(R.color.black)
                .contentColorRes(R.color.white)
                .titleColorRes(R.color.white)
                .progress(true, 0)
                .build();
        // Billing runs alongside the permission and configuration flow; it only writes the paid
        // flag and never holds up startup.
        if (!Utils.isAmazon()) {
            checkBillingClient();
        }
        // Runtime permissions exist from API 23, which is above LOLLIPOP_MR1; on older versions
        // permissions are granted at install, so the app starts directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckSDK23Permission();
        } else {
            startApp();
        }
        Utils.FullScreenCall(A_MainActivity.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckSDK23Permission() {
        List<String> dangerousPermissions = new ArrayList<>();
        String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsNeeded, ACCESS_FINE_LOCATION))
            dangerousPermissions.add("ACCESS_FINE_LOCATION");
        if (!addPermission(permissionsNeeded, ACCESS_COARSE_LOCATION))
            dangerousPermissions.add("ACCESS_COARSE_LOCATION");
        if (!addPermission(permissionsNeeded, WRITE_EXTERNAL_STORAGE))
            dangerousPermissions.add("READ / WRITE SD CARD");

        // Any permission not yet granted triggers one request with code 1; if all are granted the
        // app starts at once.
        if (permissionsNeeded.size() > 0) {
            // the app is started from onRequestPermissionsResult
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
        } else {
            startApp();
        }
        Utils.FullScreenCall(A_MainActivity.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Ungranted permissions are always added to the list; the return value is the rationale
        // flag for those, and true for permissions already granted.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The app starts whatever the grant results are, so denying permissions still leads on to
        // the customer code and configuration steps.
        startApp();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the item is already owned, the client's cached in-app purchases are processed
            // instead, so the paid flag can still be set.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases("inapp");
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null) {
                processPurchases(alreadyPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkBillingClient() {
        // enablePendingPurchases lets purchases arrive in the PENDING state, which
        // processPurchases reports with a toast.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK; only then are existing purchases
                // queried.
                if (billingResult.getResponseCode() == 0) {
                    getHistoryDetails();
                } else {
                    Toast.makeText(A_MainActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect builds a fresh client and connects again, and each later disconnect
                // repeats this.
                checkBillingClient();
            }
        });
    }

    public final void processPurchases(List<Purchase> purchases) {
        // The loop returns at the first purchase whose signature fails, so purchases after it in
        // the list are not examined.
        for (Purchase purchase : purchases) {
            if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                // Only the first SKU of a purchase is compared; a PURCHASED state for PRODUCT_ID
                // is what sets the paid flag.
                if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    preferenceHelper.setSharedPreferenceIsPaid(true);
                } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                } else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    private void getHistoryDetails() {
        // Reads the in-app purchases the client already knows at startup, so a paid state is
        // restored without a new purchase.
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = queryPurchase.getPurchasesList();
        if (purchases != null && purchases.size() > 0) {
            processPurchases(purchases);
        }
    }

    private void onCancelCustomerClick(View v) {
        customerDialog.dismiss();
    }

    private void onConfirmCustomerClick(View v) {
        customerDialog.dismiss();
        // The typed text goes to getConfiguration as entered, unlike startApp, which strips
        // whitespace from the stored code.
        getConfiguration(customerInput.getText().toString());
    }

    private void onOpenSettingsClick(View v) {
        customerDialog.dismiss();
        goToSystemSetting();
    }

    private void onCustomerDialogDismissed(final DialogInterface dialog) {
        // After dismissal the dialog window is set non-focusable and immersive again, the same
        // flags showCustomerDlg applies before showing it.
        Window window = customerDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void openHome(User user) {
        // This method will be executed once the timer is over
        Intent mainIntent;
        // The connecting screen opens only when both the configuration and a saved user exist;
        // otherwise the device type picks the TV home or the multi-DNS screen.
        if (configuration != null && user != null) {
            // The user's server offset is copied into a static field on MasterMindsApp before the
            // next screen starts.
            MasterMindsApp.SEVER_OFFSET = user.getOffset();
            mainIntent = new Intent(A_MainActivity.this, ConnectingActivity.class);
            // Theme position 3 sends media_type "server"; every other position sends "live".
            if (preferenceHelper.getShredPreferenceThemePos() == 3) {
                mainIntent.putExtra("media_type", "server");
            } else {
                mainIntent.putExtra("media_type", "live");
            }
        } else {
            if (Utils.checkIsTelevision(A_MainActivity.this)) {
                mainIntent = new Intent(A_MainActivity.this, HomeTVActivity.class);
            } else {
                mainIntent = new Intent(A_MainActivity.this, MultiDnsActivity.class);
            }
        }
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void showCustomerDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(A_MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dlg_customer_login, null);
        builder.setView(dialogView);

        View linearLayout = dialogView.findViewById(R.id.linAlertCodePin);
        linearLayout.setBackgroundColor(Color.parseColor("#400000"));
        ((TextView) dialogView.findViewById(R.id.txt_dns)).setText(getString(R.string.customer));

        customerInput = dialogView.findViewById(R.id.edit_customer);
        // mutate gives this field its own drawable state, so the grey tint does not carry over to
        // other views that share the background.
        customerInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        cancelButton = dialogView.findViewById(R.id.btnCancel);

        Button okButton = dialogView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(v -> onConfirmCustomerClick(v));
        cancelButton.setOnClickListener(v -> onCancelCustomerClick(v));

        Button settingButton = dialogView.findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(v -> onOpenSettingsClick(v));

        customerDialog = builder.create();
        // Not cancelable, so Back or an outside tap cannot close it; only the three buttons do.
        customerDialog.setCancelable(false);
        customerDialog.setOnDismissListener(dialog -> onCustomerDialogDismissed(dialog));
        Window window = customerDialog.getWindow();
        // The window is non-focusable while the immersive flags are set and the dialog is shown,
        // so that showing it does not bring back the hidden system bars; the flag is cleared right
        // after show so the field can take focus and typing.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        customerDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        customerDialog.show();
        customerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void startApp() {
        // The application id is set before any configuration request, because getConfiguration
        // uses the same client.
        MasterMindsApp.instance.getIptvclient().setApplicationId(EnigmaUtils.bytesToHex(SPLASH_CODE.getBytes()));
        customerCode = preferenceHelper.getSharedPreferenceCUSTOMER();
        if (customerCode != null && !customerCode.isEmpty()) {
            // Removes every whitespace character, so a stored "AB 12\n" is sent as "AB12".
            customerCode = customerCode.replaceAll("\\s", "");
            getConfiguration(customerCode);
        } else {
            // With no stored code, the dialog asks for one; confirming it calls getConfiguration.
            showCustomerDlg();
        }
    }

    private void startHomeActivity() {
        // When the stored theme position is -1, position 1 is saved on television devices and 2 on
        // others.
        if (preferenceHelper.getShredPreferenceThemePos() == -1) {
            if (Utils.checkIsTelevision(A_MainActivity.this)) {
                preferenceHelper.setSharedPreferenceTheme(1);
            } else {
                preferenceHelper.setSharedPreferenceTheme(2);
            }
        }
        // The user is read now, before the delay, and the same object is passed to openHome when
        // the timer fires.
        User spUser = preferenceHelper.getSharedPreferenceUser();
        // Opens the next screen after SPLASH_DISPLAY_LENGTH, 4000 ms.
        new Handler().postDelayed(() -> openHome(spUser), SPLASH_DISPLAY_LENGTH);
    }

    private void startNextEvent() {
        // The configuration is read back from preferences rather than taken from the value just
        // parsed in getConfiguration.
        configuration = preferenceHelper.getConfiguration();
        logoView = findViewById(R.id.image_logo);
        // Picasso errors, such as an empty logo path, are swallowed so that a missing logo does
        // not stop startup.
        try {
            Picasso.get().load(configuration.getAppLogo()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(logoView);
        } catch (Exception e) {
            // do nothing
        }

        if (configuration != null) {
            // Both calls run before version_name is read, since its value is parsed on the next
            // line.
            MasterMindsApp.instance.versionCheck();
            MasterMindsApp.instance.loadVersion();
            // The version name is parsed as a double; for example, installed "2.3" with a
            // configuration version of 2.4 offers the update, while 2.3 or lower goes straight on.
            double installedVersion = Double.parseDouble(MasterMindsApp.version_name);
            if (configuration.getVersion() != null && configuration.getVersion() > installedVersion) {
                // The update dialog appears only after storage permission is granted; a denial
                // skips the update and continues to the home screen.
                Dexter.withActivity(A_MainActivity.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        new UpdateDlg(A_MainActivity.this, new UpdateDlg.DialogUpdateListener() {
                            @Override
                            public void OnUpdateNowClick(Dialog dialog) {
                                dialog.dismiss();
                                // Starts the background download of the configuration's APK URL;
                                // skipping goes on to the home screen instead.
                                new versionUpdate().execute(configuration.getApk());
                            }

                            @Override
                            public void OnUpdateSkipClick(Dialog dialog) {
                                dialog.dismiss();
                                startHomeActivity();
                            }
                        }).show();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        startHomeActivity();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the request lets the system permission prompt appear without
                        // a rationale screen.
                        token.continuePermissionRequest();
                    }
                }).check();
            } else {
                startHomeActivity();
            }
        }
    }

    public void getConfiguration(String customer) {
        try {
            // The raw response for the code is parsed into a Configuration; any exception in this
            // block, including one raised by a null parse result, lands in the catch.
            configuration = new Gson().fromJson(MasterMindsApp.instance.getIptvclient().getAppResponse(customer), Configuration.class);
            preferenceHelper.setConfiguration(configuration);
            // The code is saved for the next launch, so startApp can skip the dialog.
            preferenceHelper.setSharedPreferenceCUSTOMER(customer);
            preferenceHelper.setSharedPreferenceRecordingHost(configuration.getRecording_host());
            preferenceHelper.setSharedPreferenceFtpHost(configuration.getFtp_host());
            startNextEvent();
        } catch (Exception e) {
            // On failure an error toast is shown and the code dialog reopens, so the user can
            // retry until a code yields a usable configuration.
            Toasty.error(A_MainActivity.this, getString(R.string.error_config), Toast.LENGTH_SHORT, true).show();
            showCustomerDlg();
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Embedded public key passed to Security.verifyPurchase with the purchase JSON and
            // signature; an IOException counts as an invalid signature.
            String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnfCBLLAXTI2C1DnjaMvcsvQLp9KxgYkAdN071f3U4tsSlYVa0uMA4MXiWBi55yytsSsRPElm/nLE6I4QqcPZ0YWkcqYr8Q5Ik6e4dNqr7N4njnU3Qwfd69PbgE4Auj+Fwtk//F6md0+4ff6Ntm1B2JRipjp+w3dE/JIPn63zvccAbuK9/ur8yNxOzLnG96vPrIdwoRed0Bgy0N6qGGf+v56TbhlhEazfAssDv0FoJktVCKhQTGo7UPKb5HheM0DzX/ribsey4WDllIyNIJfjswtEfMHm2jk0wtJofV1bw9ufiqjQU5cNF9DDJjLiUPCEkH4mFISj97flVh5KUR13gQIDAQAB";
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    private static void updateDownloadProgress(ProgressDialog pd, Progress progress) {
        // The dialog switches from indeterminate to a 0 to 100 bar once the first progress event
        // arrives.
        pd.setIndeterminate(false);
        pd.setMax(100);
        // Percentage of bytes received; for example, 512 of 2048 bytes gives 512 * 100 / 2048 =
        // 25.
        pd.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
    }

    private static void onDownloadStartOrResume() {
    }

    private static void onDownloadPause() {
    }

    private static void onDownloadCancel() {
    }

    public void install(String url, String name) {
        // The download runs only with storage permission; on denial nothing happens.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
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

    private void downloadFile(String url, String name) {
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getResources().getString(R.string.request_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The file is named from the caller's name, for example "Setting" becomes "Setting.apk" in
        // the public Downloads folder.
        String fileName = name + ".apk";
        final String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        // Read and connect timeouts are 30 seconds each, and the downloader is initialized on each
        // call before the request is built.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build();
        PRDownloader.initialize(getApplicationContext(), config);


        PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(() -> onDownloadStartOrResume())
                .setOnPauseListener(() -> onDownloadPause())
                .setOnCancelListener(() -> onDownloadCancel())
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        updateDownloadProgress(progressDialog, progress);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progressDialog.dismiss();
                        // Rebuilds the path from the same folder and file name the download was
                        // written to.
                        File file = new File(dirPath, fileName);
                        executeFile(file);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        progressDialog.dismiss();
                        // Every download error is reported with the same message about the URL.
                        Toast.makeText(getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    public void executeFile(File file) {
        try {
            Intent intent;
            // From API 24 the installer receives a content URI from FileProvider; the authority
            // string has to match a configured provider, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                Uri uri = FileProvider.getUriForFile(this, "com.norlabex.cat.fcd.player.provider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the installer read access to the content URI for this intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before API 24, a plain file URI with ACTION_VIEW starts the install.
                Uri uri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            // Failures, for example no activity to handle the intent, are only logged, and the
            // user stays on this screen.
            e.printStackTrace();
        }
    }

    private void goToSystemSetting() {
        if (Utils.isAmazon()) {
            // On devices where Utils.isAmazon() is true, a specific settings package is launched
            // if installed; otherwise it is downloaded through install and then opened in the
            // installer.
            if (Utils.isAppInstalled(this, "com.sett.fos.settings", 0)) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.sett.fos.settings");
                startActivity(launchIntent);
            } else {
                install("http://login.vendor.example/test/settings.apk", "Setting");
            }
        } else {
            // Other devices open the standard system settings screen.
            Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intentSettings, 0);
        }
    }

    public void createShortCut() {
        // Builds the launcher's install-shortcut broadcast; duplicate is false, and the shortcut
        // reopens this activity with the app name and launcher icon.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));

        Intent.ShortcutIconResource shortcutIcon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", shortcutIcon);

        Intent broadcastShortcutIntent = new Intent(getApplicationContext(), A_MainActivity.class);
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", broadcastShortcutIntent);
        sendBroadcast(shortcutIntent);
    }

    @SuppressLint("StaticFieldLeak")
    public class versionUpdate extends AsyncTask<String, Integer, String> {
        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... data) {
            // data[0] is the APK URL taken from the configuration.
            String apkUrl = data[0];
            Context context=A_MainActivity.this;
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Creates the Downloads folder if it does not exist before the file is written.
                file.mkdirs();
                File outputFile = new File(file, context.getString(R.string.app_name) + ".apk");
                // The file name is fixed from app_name, so an earlier download is deleted before
                // writing the new one.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int length;
                // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.close();
                is.close();

                File apkFile = new File(file, context.getString(R.string.app_name) + ".apk");
                // The saved file is handed to Function.executeInstallAPk from the background
                // thread.
                Function.executeInstallAPk(context, apkFile);
            } catch (Exception e) {
                // A non-null result carries the error text to onPostExecute; null means success.
                return e.toString();
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(Integer... data) {
        }

        @Override
        public final void onPostExecute(String data) {
            progressDialog.dismiss();
            // After a successful download the app stays on this screen; only a failure shows a
            // toast and continues to the home screen.
            if (data != null) {
                Toast.makeText(getApplicationContext(), "Update download failed", Toast.LENGTH_SHORT).show();
                startHomeActivity();
            }
        }
    }
}
