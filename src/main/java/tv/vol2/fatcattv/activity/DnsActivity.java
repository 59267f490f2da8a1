/*
 * Lists the configured portals in a grid and logs in to the one the user picks. Grid index i pairs
 * portal i in userModels with saved login i in userInfoModels, and onCreate pads or trims the
 * saved list to the same size. A tap on a portal with a saved username calls goToLogin at once.
 * Otherwise, or on a long press, showUserDlg builds a login dialog whose confirm button calls
 * goToLogin. goToLogin authenticates asynchronously against the portal URL: an active account has
 * its session stored and the screen moves to Connecting, while every failure path reopens the
 * dialog. The back key either returns to HomeActivity or shows an exit dialog.
 */
package tv.vol2.fatcattv.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.vol2.fatcattv.adapter.PortalAdapter;
import tv.vol2.fatcattv.apps.Constants;
import tv.vol2.fatcattv.dialogfragment.ExitDlgFragment;
import tv.vol2.fatcattv.fragment.LiveFragment;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.norlabex.cat.fcd.player.model.UserModel;
import com.norlabex.cat.fcd.player.model.UserResponse;
import com.norlabex.cat.fcd.player.remote.RetroClass;
import tv.vol2.fatcattv.utils.Utils;

public  class DnsActivity extends AppCompatActivity {
    /**
     * Supplies the configuration, the MAC address and the saved logins, and receives the session
     * values after a successful login.
     */
    public SharedPreferenceHelper preferenceHelper;

    /**
     * Replaced by each showUserDlg call, so the confirm, cancel and dismiss handlers act on
     * whichever dialog was built last.
     */
    public AlertDialog loginDialog;
    /**
     * Set only when showExitDlgFragment creates a new exit dialog; that dialog's cancel button
     * dismisses it through this field.
     */
    public ExitDlgFragment exitFragment;

    /**
     * Portal list from the configuration; its size decides how many entries userInfoModels keeps.
     */
    public List<UserModel> userModels;
    /**
     * Saved logins by portal index. An entry with an empty username means that portal has no saved
     * login. onCreate replaces this initial empty list.
     */
    public List<UserInfoModel> userInfoModels = new ArrayList<>();
    public Configuration configuration;

    public GridView gridView;
    /**
     * Point at the fields of the most recently built login dialog, which handleConfirmClickImpl
     * reads.
     */
    public EditText userField,passField;
    public Button cancelButton;
    /**
     * Formats expiry dates as a four-digit year, month and day joined by dashes.
     */
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Taken from the from_home extra, false when the extra is absent; it decides what the back key
     * does.
     */
    public boolean fromHome = false;

    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_dns);
        Utils.FullScreenCall(DnsActivity.this);

        preferenceHelper = new SharedPreferenceHelper(this);
        gridView = findViewById(R.id.gridView);

        TextView txt_mac_address = findViewById(R.id.txt_mac_address);
        txt_mac_address.setText(preferenceHelper.getSharedPreferenceMacAddress());

        Intent intent = getIntent();
        fromHome = intent.getBooleanExtra("from_home", false);

        configuration = preferenceHelper.getConfiguration();
        userModels = configuration.getUserModels();
        preferenceHelper.getSharedPreferenceLastPlaylistPosition();
        userInfoModels = preferenceHelper.getSharedPreferenceUserInfoModels();

        // Aligns saved logins with portals by index. With 3 portals, 0 saved logins gives 3 empty
        // entries. 1 saved login gets 2 empty ones appended, and 5 saved logins lose the entries
        // at index 3 and 4.
        if (userInfoModels.size() == 0){
            for(int i = 0 ; i < userModels.size(); i++){
                userInfoModels.add(new UserInfoModel());
            }
        }
        else {
            if(userInfoModels.size() <= userModels.size()){
                // pad the saved logins up to the number of configured portals
                int missing = userModels.size() - userInfoModels.size();
                for(int i = 0; i< missing;i++){
                    userInfoModels.add(new UserInfoModel());
                }
            } else {
                // Clearing the subList view removes the surplus tail from userInfoModels itself.
                userInfoModels.subList(userModels.size(), userInfoModels.size()).clear();
            }
        }

        // The adapter gets both lists, so each cell can show a portal next to its saved login.
        PortalAdapter adapter = new PortalAdapter(this, userModels,userInfoModels);
        gridView.setAdapter(adapter);

        // Both listeners go through the static helpers at the end of the class to reach the
        // private Impl methods.
        gridView.setOnItemClickListener((adapterView, view, position, l) -> handleItemClick(DnsActivity.this, adapterView, view, position, l));
        gridView.setOnItemLongClickListener((adapterView, view, position, l) -> handleItemLongClick(DnsActivity.this, adapterView, view, position, l));
    }

    private void handleItemClickImpl(AdapterView adapterView, View view, int position, long l){
        // The flag is set on every tap, before either branch runs.
        MasterMindsApp.is_first_lunch = true;

        // With a saved username the dialog is skipped and the stored password is used. Otherwise a
        // blank dialog opens, because isPre is false.
        if (!userInfoModels.get(position).getUsername().isEmpty()) {
            goToLogin(userInfoModels.get(position).getUsername(), userInfoModels.get(position).getPassword(), position);
        } else {
            showUserDlg(position, false);
        }
    }

    /**
     * Always opens the dialog pre-filled. Returning true consumes the long press, so the item
     * click listener does not also fire.
     */
    private boolean handleItemLongClickImpl(AdapterView adapterView, View view, int position, long l) {
        showUserDlg(position, true);
        return true;
    }

    /**
     * Sends the credentials to the authentication call of the API built for this portal's URL. The
     * request is queued and its result arrives in one of the callbacks below.
     */
    private void goToLogin(String username, String password, int position) {
        String url = userModels.get(position).getUrl();
        RetroClass.getAPIService(url).authentication(username, password).enqueue(new Callback<UserResponse>() {
            @Override
            public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                Toasty.error(DnsActivity.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                reopenUserDlg(DnsActivity.this, position);
            }

            @Override
            public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {

                // Any exception here lands in the catch, which shows the failed toast and reopens
                // the dialog. A null body or a missing user_info are examples.
                try {
                    // Only a status equal to active, ignoring case, counts as a login; any other
                    // status takes the else branch.
                    if (response.body().getUser_info().getStatus().equalsIgnoreCase("active")) {
                        // The portal URL is attached to the returned user info before it is
                        // stored, and it is also saved on its own as the host URL.
                        response.body().getUser_info().setHost_url(url);
                        preferenceHelper.setSharedPreferenceHostUrl(url);
                        preferenceHelper.setSharedPreferenceUser(response.body().getUser_info());
                        preferenceHelper.setSharedPreferenceUsername(username);
                        preferenceHelper.setSharedPreferencePassword(password);
                        // Passes the server's two current-time values to Constants for its server
                        // time offset.
                        Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());

                        // The new entry takes its username and password from the server's reply,
                        // not from the values that were sent.
                        UserInfoModel userInfoModel = new UserInfoModel();
                        userInfoModel.setUsername(response.body().getUser_info().getUsername());
                        userInfoModel.setPassword(response.body().getUser_info().getPassword());
                        // exp_date arrives as epoch seconds. It is multiplied by 1000 for Date, so
                        // 1700000000 becomes 1700000000000 ms. A non-numeric value throws and
                        // falls into the catch. A missing value is shown as "Unlimited".
                        Long exp_date = response.body().getUser_info().getExp_date();
                        if (exp_date == null) {
                            userInfoModel.setExpired_date("Unlimited");
                        } else {
                            userInfoModel.setExpired_date(dateFormat.format(new Date((exp_date * 1000))));
                        }
                        userInfoModel.setUrl(url);

                        // Replaces the entry at this portal's index and persists the whole list.
                        // It also records the index as the last used playlist position.
                        userInfoModels.set(position, userInfoModel);
                        preferenceHelper.setSharedPreferenceUserInfoModel(userInfoModels);
                        preferenceHelper.setSharedPreferenceLastPlaylistPosition(position);

                        // Connecting starts with from_main false, and this screen finishes, so
                        // back from there does not return here.
                        Intent intent = new Intent(DnsActivity.this, Connecting.class);
                        intent.putExtra("from_main", false);
                        startActivity(intent);
                        finish();
                        Toasty.success(DnsActivity.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();

                    } else {
                        // An account with any other status gets the dialog again along with the
                        // failed toast.
                        reopenUserDlg(DnsActivity.this, position);
                        Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    reopenUserDlg(DnsActivity.this, position);
                }
            }
        });
    }

    /**
     * Handles the exit dialog buttons. OK releases the player of a LiveFragment if one is the
     * current fragment in frame_layout, then ends the process and removes the task. Cancel only
     * dismisses the exit dialog.
     */
    private void handleExitOptionImpl(int buttonId) {
        if (buttonId == R.id.btn_ok) {
            // instanceof is false for a null fragment, so the cast below only runs on an actual
            // LiveFragment.
            if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof LiveFragment) {
                LiveFragment f = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                Objects.requireNonNull(f).releaseMediaPlayer();
            }
            System.exit(0);
            Process.killProcess(Process.myPid());
            ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                if (tasks != null && tasks.size() > 0) {
                    tasks.get(0).setExcludeFromRecents(true);
                }
            }
            finishAndRemoveTask();

        } else if (buttonId == R.id.btn_cancel) {
            exitFragment.dismiss();
        }
    }

    /**
     * Checks the username first, then the password, and warns about the first empty one. Only when
     * both are filled does it start goToLogin and dismiss the dialog at once, without waiting for
     * the result. A failed login later opens a fresh dialog.
     */
    private void handleConfirmClickImpl(int position, View v) {
        if (TextUtils.isEmpty(userField.getText())) {
            Toasty.warning(DnsActivity.this, getString(R.string.enter_user)).show();
        } else if (TextUtils.isEmpty(passField.getText())) {
            Toasty.warning(DnsActivity.this, getString(R.string.enter_pass)).show();
        } else {
            goToLogin(userField.getText().toString(), passField.getText().toString(), position);
            loginDialog.dismiss();
        }
    }

    private void handleCancelClickImpl(View v) {
        // Closing the dialog this way also runs the dismiss listener set in showUserDlg.
        loginDialog.dismiss();
    }

    /**
     * Runs as the dismiss listener. It reapplies the non-focusable flag and
     * immersive flags to the dialog window.
     */
    private void handleDialogDismissImpl(DialogInterface dialog) {
        loginDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        loginDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }



    /**
     * Static entry point used by the cancel button lambda in showUserDlg.
     */
    public static void handleCancelClick(DnsActivity activity, View view) {
        activity.handleCancelClickImpl(view);
    }



    /**
     * Always pre-fills, because isPre is true. The fields show the saved entry for that index, or
     * stay blank if it has no username.
     */
    public static void reopenUserDlg(DnsActivity activity, int position) {
        activity.showUserDlg(position, true);
    }

    /**
     * If a fragment tagged fragment_alert is already present, returns without showing a second
     * exit dialog. Otherwise creates one, wires its buttons to handleExitOption and shows it under
     * that tag.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        exitFragment = new ExitDlgFragment();
        exitFragment.setSelectButtonListener(b -> handleExitOption(DnsActivity.this,b));
        exitFragment.show(fm, "fragment_alert");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showUserDlg(int position, boolean isPre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DnsActivity.this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.tv_dlg_user_login, null);
        builder.setView(dialogLayout);

        View linearLayout = dialogLayout.findViewById(R.id.linAlertCodePin);
        linearLayout.setBackgroundColor(Color.parseColor(configuration.getBackgroundColor()));

        TextView txtDns = dialogLayout.findViewById(R.id.txt_dns);
        txtDns.setText(userModels.get(position).getName());
        userField = dialogLayout.findViewById(R.id.edit_user);
        Drawable userBackground = userField.getBackground();
        // mutate gives this field its own drawable state, so the grey filter does not spread to
        // other views sharing the same background.
        userBackground.mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        passField = dialogLayout.findViewById(R.id.edit_pass);
        Drawable passBackground = passField.getBackground();
        passBackground.mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        // With isPre, the fields get the saved username and password when that entry has a
        // username; otherwise they stay empty.
        if (isPre ) {
            // Pre-fill runs only when the list holds an entry for position.
            if (userInfoModels.size() > position) {
                if (!userInfoModels.get(position).getUsername().isEmpty()) {
                    userField.setText(userInfoModels.get(position).getUsername());
                    passField.setText(userInfoModels.get(position).getPassword());
                }
            }
        }

        Button btnSubmit = dialogLayout.findViewById(R.id.btnOk);
        cancelButton = dialogLayout.findViewById(R.id.btnCancel);

         // The lambda captures the portal index, so confirm logs in to the portal the dialog was
         // opened for.
         btnSubmit.setOnClickListener(v -> handleConfirmClick(DnsActivity.this, position, v));
         cancelButton.setOnClickListener(v -> handleCancelClick(DnsActivity.this, v));

        loginDialog = builder.create();
        // Not cancelable, so back or an outside touch does not close it; only the buttons or a
        // programmatic dismiss do.
        loginDialog.setCancelable(false);
        loginDialog.setOnDismissListener(dialog -> handleDialogDismiss(DnsActivity.this, dialog));

        // Before show, the window is made non-focusable and immersive. The flag is cleared right
        // after show, so the dialog appears with the bars hidden and can then take focus for
        // typing.
        loginDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        loginDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        loginDialog.show();

        loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Handles back on key down and consumes it. The matching key up and every other key go to the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    // When opened from home, returns to HomeActivity and closes this screen;
                    // otherwise asks for exit confirmation.
                    if(fromHome) {
                        Intent intent = new Intent(DnsActivity.this, HomeActivity.class);
                        MasterMindsApp.is_first_lunch = true;
                        startActivity(intent);
                        finish();
                    }
                    else
                        showExitDlgFragment();

                    return true;
                }

                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }
    /**
     * These static helpers only forward to the private Impl methods of the given activity. The
     * lambdas in onCreate, showUserDlg and showExitDlgFragment call them.
     */
    public static void handleItemClick(DnsActivity activity, AdapterView adapterView, View view, int position, long l) {
        activity.handleItemClickImpl(adapterView, view, position, l);
    }

    public static boolean handleItemLongClick(DnsActivity activity, AdapterView adapterView, View view, int position, long l) {
        return activity.handleItemLongClickImpl(adapterView, view, position, l);
    }

    public static void handleExitOption(DnsActivity activity, int buttonId) {
        activity.handleExitOptionImpl(buttonId);
    }

    public static void handleConfirmClick(DnsActivity activity, int position, View v) {
        activity.handleConfirmClickImpl(position,v);
    }

    public static void handleDialogDismiss(DnsActivity activity, DialogInterface dialog) {
        activity.handleDialogDismissImpl(dialog);
    }
}
