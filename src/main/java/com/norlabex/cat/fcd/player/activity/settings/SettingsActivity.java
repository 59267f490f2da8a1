/*
 * Shows a grid of settings rows and a few buttons, and each one either opens another screen or
 * shows a dialog that reads a stored preference and writes the user's choice back on OK. The four
 * single-choice dialogs share the selectedOption field: each seeds it before showing, its item
 * listener overwrites it, and its OK handler reads it. The FTP dialog checks its three fields,
 * then logs in on a worker thread and only after a successful login stores the credentials and
 * switches recording storage to option 1. On create a task loads the published home-screen
 * channels; its callback sets mPlaylistsLoaded and the channel id that the home-format dialog
 * needs to add or remove the home channel. Back navigation restarts the chosen home screen in a
 * fresh task when the theme changed, and otherwise just finishes.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.catchup.CatchupCategoryActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeSlideActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeTVActivity;
import com.norlabex.cat.fcd.player.activity.multi.MultiActivity;
import com.norlabex.cat.fcd.player.activity.record.RecordedActivity;
import com.norlabex.cat.fcd.player.activity.vpn.VpnActivity;
import com.norlabex.cat.fcd.player.adapter.SettingsAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Category;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.HomeParentModel;
import com.norlabex.cat.fcd.player.tvhome.LoadPublishedChannels;
import com.norlabex.cat.fcd.player.tvhome.SampleTvProvider;
import com.norlabex.cat.fcd.player.utils.Function;
import com.norlabex.cat.fcd.player.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Implements the LoadPublishedChannels listener so the loader started in onCreate can hand its
 * result to onPublishedChannelsLoaded.
 */
public class SettingsActivity extends AppCompatActivity implements LoadPublishedChannels.Listener {
    /**
     * Reassigned each time showFtpUserDlg inflates its dialog; validateAndCheckFtp reads whichever
     * views were inflated last.
     */
    public EditText userInput, passInput, ftpUrlInput;
    /**
     * Set by editZip and read by saveZipCode when OK is pressed.
     */
    public EditText zipInput;
    public Button ftpCancelButton;
    public Button zipCancelButton;
    /**
     * Created in onCreate; every stored setting this screen reads or writes goes through this
     * helper, so it must exist before any dialog opens.
     */
    public SharedPreferenceHelper preferenceHelper;
    /**
     * Created in AddChannelInBackground.onPreExecute and dismissed in its onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * One request code is shared by the info, parental control and store screens and by the
     * channel-approval request, so a RESULT_OK from any of them closes this screen in
     * onActivityResult.
     */
    static private final int ADD_CHANNEL_REQUEST = 1;
    static private String TAG = "AddChannelToHomeFragment";

    /**
     * Holds the most recently created zip or FTP dialog; the dismiss handlers act on this field,
     * so opening one dialog replaces the reference to the other.
     */
    public AlertDialog dialog;
    /**
     * getCategories appends to this list without clearing it, so each call adds another full set
     * of rows.
     */
    public final ArrayList categories = new ArrayList();
    public List liveCategories;
    public GridView rvCategory;
    /**
     * Replaced in onCreate by the stored configuration, which may be null; each later use checks
     * for null first.
     */
    public Configuration configuration = new Configuration();
    /**
     * Either the configured background color or "#440000"; used to tint the FTP dialog header.
     */
    public String backgroundColor = "";
    /**
     * Set only when the home theme index actually changes, and it decides which branch
     * onBackPressed takes.
     */
    public boolean settingsChanged = false;
    /**
     * Shared by all four single-choice dialogs. The OK handlers read this field and not their
     * which argument, because for a positive button which is DialogInterface.BUTTON_POSITIVE, not
     * the checked row.
     */
    public int selectedOption = 0;


    /**
     * Becomes true once the loader reports at least one published channel; it decides whether
     * choosing add or remove in the home-format dialog does anything.
     */
    private boolean mPlaylistsLoaded = false;
    /**
     * Rebuilt on each load, keyed by ChannelPlaylistId.getId().
     */
    public final HashMap publishedChannelsById = new HashMap();
    /**
     * Kept so that a reload can cancel a load that is still running.
     */
    private AsyncTask mLoadPublishedChannelsTask;
    /**
     * Passed to AddChannelInBackground; its published channel id is filled in from the loaded
     * "1000" entry and read by RemoveChannelInBackground.
     */
    public final HomeParentModel homeParentModel = new HomeParentModel();

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Keep the screen on
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR-ing the flag keeps every window flag that is already set.
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);

        preferenceHelper = new SharedPreferenceHelper(this);


        // Load Configuration
        configuration = preferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(SettingsActivity.this);
            configuration.setUpIconActivity(SettingsActivity.this);
            backgroundColor = configuration.getBackgroundColor();
        } else {
            // Default background color
            backgroundColor = "#440000";
        }


        preferenceHelper.getSharedPreferenceUser();

        liveCategories = MasterMindsApp.getLiveCategories();

        rvCategory = findViewById(R.id.rvCategory);
        // Rows are built in the fixed order of getCategories, and the click switch below relies on
        // that order.
        SettingsAdapter adapterSettings = new SettingsAdapter(this, R.layout.row_settings, getCategories());
        rvCategory.setAdapter(adapterSettings);
        rvCategory.setOnItemClickListener((parent, view, position, id) -> {
            // Positions follow getCategories: 0 account, 1 parental, 2 record, 3 multiscreen, 4
            // live format, 5 speed test, 6 record storage, 7 zip code (present only on TV). The
            // helpers ignore their view argument, so null is passed.
            switch (position) {
                case 0: {
                    account(null);
                }
                break;
                case 1: {
                    parentalControl(null);
                }
                break;
                case 2: {
                    record(null);
                }
                break;

                case 3: {
                    multiscreen(null);
                }
                break;

                case 4: {
                    liveTVFormat();
                }
                break;

                case 5: {
                    networkSpeed();
                }
                break;

                case 6: {
                    recordStorage();
                }
                break;

                case 7: {
                    editZip();
                }
                break;
            }
        });

        ImageButton ftpButton = (ImageButton) findViewById(R.id.btn_ftp);
        ftpButton.setOnClickListener((view) -> {
            handleFtpButton(view);
        });
        findViewById(R.id.btn_theme).setOnClickListener((view) -> homeFormat());
        findViewById(R.id.btn_vpn).setOnClickListener(this::vpn);
        findViewById(R.id.btn_addons).setOnClickListener(this::media);
        // Started early so the published-channel state is known before the user opens the
        // home-format dialog.
        loadPublishedChannelsIfReady();

        // Gives the grid the initial focus rather than the buttons.
        rvCategory.requestFocus();
    }

    /**
     * The dialog is prefilled with the stored host, user and password only when a non-empty FTP
     * user is stored.
     */
    private void handleFtpButton(View view) {
        boolean hasUser = !preferenceHelper.getSharedPreferenceFtpUser().isEmpty();
        showFtpUserDlg(hasUser);
    }

    private void record(View view) {
        Intent intent = new Intent(SettingsActivity.this, RecordedActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result so that a RESULT_OK from the info screen also closes this screen
     * through onActivityResult.
     */
    public void account(View view) {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivityForResult(intent, ADD_CHANNEL_REQUEST);
    }

    private void vpn(View view) {
        Intent intent = new Intent(SettingsActivity.this, VpnActivity.class);
        startActivity(intent);
    }

    private void media(View view) {
        Intent intent = new Intent(this, PersonalStoreActivity.class);
        // The store screen gets "mode" set to "store" in store(), so this extra tells the same
        // activity which view to show.
        intent.putExtra("mode", "addons");
        startActivity(intent);
    }

    /**
     * The intent is built up front and captured by the OK lambda, which adds the screen count
     * before starting it.
     */
    private void multiscreen(View view) {
        Intent intent = new Intent(this, MultiActivity.class);
        // Reset to 0 to match the row checked when the dialog opens, so pressing OK without
        // touching a row still asks for two screens.
        this.selectedOption = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setTitle(getString(R.string.screen_count));
        String[] items = new String[]{getString(R.string.dual_screen), getString(R.string.triple_screen), getString(R.string.four_screen), getString(R.string.six_screen)};
        builder.setSingleChoiceItems(items, 0, (dialogInterface, which) -> setMultiscreenSelection(dialogInterface, which));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> startMultiscreenWithCount(intent, dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void liveTVFormat() {
        // Seeded from the stored live format so the checked row matches it; the value has to be 0
        // or 1 to index the two items.
        this.selectedOption = preferenceHelper.getSharedPreferenceLiveFormat();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setTitle(getString(R.string.live_format));
        String[] items = new String[]{getString(R.string.default_ui), getString(R.string.second_design)};
        builder.setSingleChoiceItems(items, this.selectedOption, (dialogInterface, which) -> setLiveFormatSelection(dialogInterface, which));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> applyLiveFormatChoice(dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void homeFormat() {
        // Seeded with the stored theme position, which is also the checked row and the value
        // compared in applyHomeFormatChoice.
        this.selectedOption = preferenceHelper.getShredPreferenceThemePos();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setTitle(getString(R.string.home_format));
        String[] items;
        // Non-TV devices, and devices where Utils.isAmazon() holds, get four themes; other TV
        // devices get five, plus add (index 5) and remove (index 6) when a configuration exists.
        if (!Utils.checkIsTelevision(this) || Utils.isAmazon()) {
            items = new String[]{getString(R.string.first_theme), getString(R.string.second_theme), getString(R.string.third_theme), getString(R.string.fourth_theme)};
        } else if (this.configuration != null) {
            items = new String[]{getString(R.string.first_theme), getString(R.string.second_theme), getString(R.string.third_theme), getString(R.string.fourth_theme), getString(R.string.fifth_theme), getString(R.string.add_to_home), getString(R.string.remove_from_home)};
        } else {
            items = new String[]{getString(R.string.first_theme), getString(R.string.second_theme), getString(R.string.third_theme), getString(R.string.fourth_theme), getString(R.string.fifth_theme)};
        }
        // applyHomeFormatChoice reads indices below 5 as themes, 5 as add-to-home and anything
        // higher as remove-from-home.
        builder.setSingleChoiceItems(items, this.selectedOption, (dialogInterface, which) -> setHomeFormatSelection(dialogInterface, which));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> applyHomeFormatChoice(dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void networkSpeed() {
        Intent intent = new Intent(SettingsActivity.this, NetworkSpeedActivity.class);
        startActivity(intent);
    }

    private void recordStorage() {
        // Row index equals the stored storage option: 0 is device storage and 1 is FTP cloud
        // storage.
        this.selectedOption = preferenceHelper.getSharedPreferenceStorageOption();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setTitle(getString(R.string.record_storage));
        String[] items = Utils.isAmazon() ? new String[]{getString(R.string.device_storage), getString(R.string.ftp_cloud_storage)} : new String[]{getString(R.string.device_storage), getString(R.string.ftp_cloud_storage)};
        builder.setSingleChoiceItems(items, this.selectedOption, (dialogInterface, which) -> setRecordStorageSelection(dialogInterface, which));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> applyRecordStorageChoice(dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void parentalControl(View view) {
        Intent intent = new Intent(this, ParentalControlActivity.class);
        startActivityForResult(intent, ADD_CHANNEL_REQUEST);
    }

    public void catchup(View view) {
        Intent intent = new Intent(this, CatchupCategoryActivity.class);
        startActivity(intent);

    }

    public void store(View view) {
        Intent intent = new Intent(this, PersonalStoreActivity.class);
        intent.putExtra("mode", "store");
        // Started with the shared request code, so a RESULT_OK from the store closes this screen.
        startActivityForResult(intent, ADD_CHANNEL_REQUEST);
    }


    @Override
    public final void onResume() {

        super.onResume();

    }

    /**
     * Each single-choice item listener only records the highlighted row; nothing is stored until
     * the matching OK handler runs.
     */
    private void setHomeFormatSelection(DialogInterface dialog, int which) {
        selectedOption = which;
    }

    private void setRecordStorageSelection(DialogInterface dialog, int which) {
        this.selectedOption = which;
    }

    private void setLiveFormatSelection(DialogInterface dialog, int which) {
        this.selectedOption = which;
    }

    private void setMultiscreenSelection(DialogInterface dialog, int which) {
        this.selectedOption = which;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Answers the caller with RESULT_OK and an empty intent, then closes, whenever any child
        // started with ADD_CHANNEL_REQUEST returns OK, including approval of the home channel.
        if (requestCode == ADD_CHANNEL_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Each row gets a name and a drawable icon, plus an image from the configuration's icon set
     * when a configuration exists. The eighth row is added only on TV, so click position 7 can
     * occur only there.
     */
    public ArrayList<Category> getCategories() {

        Category category = new Category();
        category.setName(getString(R.string.account));
        category.setIcon(R.drawable.fcdsimpleaccount);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getAccount());
        }
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.parental_control));
        category.setIcon(R.drawable.fcdsimpleparentalcontrol);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getParental());
        }
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.record));
        category.setIcon(R.drawable.fcdsimplerecord);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getRecord());
        }
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.multi_screen));
        category.setIcon(R.drawable.fcdsimplemultiscreen);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getMultiscreen());
        }
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.live_format));
        category.setIcon(R.drawable.fcdsimplelivervselectview);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getLiveview());
        }
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.internet_speed));
        if (configuration != null) {
            category.setImage(configuration.getIcons().getSpeedtest());
        }
        category.setIcon(R.drawable.fcdsimplespeedtest);
        categories.add(category);

        category = new Category();
        category.setName(getString(R.string.record_storage));
        if (configuration != null) {
            category.setImage(configuration.getIcons().getVpn());
        }
        category.setIcon(R.drawable.fcdcloudicon);
        categories.add(category);

        if (Utils.checkIsTelevision(this)) {
            category = new Category();
            category.setName(getString(R.string.edit_zip));
            category.setIcon(R.drawable.fcdsimpleeditzipcode);
            if (configuration != null) {
                category.setImage(configuration.getIcons().getZipcode());
            }
            categories.add(category);
        }

        return categories;
    }

    private void editZip() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        // Reuses the customer-login layout; its title and single input are repurposed to edit the
        // zip code.
        View dlogLayout = getLayoutInflater().inflate(R.layout.dlg_customer_login, null);
        dlgAlert.setView(dlogLayout);

        // The header is tinted with a fixed "#400000" here, not with backgroundColor as the FTP
        // dialog is.
        TextView dialogTitle = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView("#400000",
                dlogLayout.findViewById(R.id.linAlertCodePin), dlogLayout, R.id.txt_dns);
        dialogTitle.setText(getString(R.string.edit_zip));

        zipInput = dlogLayout.findViewById(R.id.edit_customer);
        String zipCode = preferenceHelper.getSharedPreferenceZipCode();
        zipInput.setText(zipCode);
        Drawable zipBackground = zipInput.getBackground();
        // mutate() gives this field its own drawable, so the grey filter does not spread to other
        // views that share the same background state.
        zipBackground = zipBackground.mutate();
        zipBackground.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        Button okButton = (Button) dlogLayout.findViewById(R.id.btnOk);
        zipCancelButton = (Button) dlogLayout.findViewById(R.id.btnCancel);
        okButton.setOnClickListener((view) -> {
            saveZipCode(view);
        });
        zipCancelButton.setOnClickListener((view) -> {
            dismissZipDialog(view);
        });

        dialog = dlgAlert.create();
        // Not cancelable, so back presses and outside touches are ignored and only OK or Cancel
        // closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void saveZipCode(View view) {
        // The dialog closes before validation, so empty input shows an error and discards the
        // attempt instead of leaving the dialog open.
        dialog.dismiss();
        if (zipInput.getText().toString().isEmpty()) {
            Toasty.error(SettingsActivity.this, "Empty Zip Code!", Toast.LENGTH_SHORT).show();
        } else {
            // The text is stored exactly as typed; nothing here checks its format.
            preferenceHelper.setSharedPreferenceZipCode(zipInput.getText().toString());
        }
    }

    private void dismissZipDialog(View view) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // When a theme changed, the matching home screen becomes the root of a cleared task. Theme
        // 4 goes to HomeSlideActivity, theme 3 to ConnectingActivity with media_type "server", and
        // any other theme to HomeTVActivity on TV or HomeActivity elsewhere.
        if (settingsChanged) {
            Intent intent;
            if (preferenceHelper.getShredPreferenceThemePos() == 4) {
                intent = new Intent(SettingsActivity.this, HomeSlideActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task before the new home
                // screen starts, so back from home cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if (mngr != null) {
                    List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
                    // Only the first task from getAppTasks is marked as excluded from recents, and
                    // only when that list is non-empty.
                    if (taskList != null && taskList.size() > 0)
                        taskList.get(0).setExcludeFromRecents(true);
                }
                finishAndRemoveTask();
            } else if (preferenceHelper.getShredPreferenceThemePos() == 3) {
                intent = new Intent(SettingsActivity.this, ConnectingActivity.class);
                intent.putExtra("media_type", "server");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if (mngr != null) {
                    List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
                    if (taskList != null && taskList.size() > 0)
                        taskList.get(0).setExcludeFromRecents(true);
                }
                finishAndRemoveTask();
            } else {
                if (Utils.checkIsTelevision(this)) {
                    intent = new Intent(SettingsActivity.this, HomeTVActivity.class);
                } else {
                    intent = new Intent(SettingsActivity.this, HomeActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if (mngr != null) {
                    List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
                    if (taskList != null && taskList.size() > 0)
                        taskList.get(0).setExcludeFromRecents(true);
                }
                finishAndRemoveTask();
            }
        } else {
            // On this branch settingsChanged is always false, so the caller receives is_changed
            // false along with RESULT_FIRST_USER.
            Intent intent = new Intent();
            intent.putExtra("is_changed", settingsChanged);
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
    }

    private void applyHomeFormatChoice(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Example: stored theme 2 and the user picks 2, so the value is written again,
        // settingsChanged stays false, and back just finishes. Picking 4 instead sets
        // settingsChanged, and back then opens HomeSlideActivity.
        if (selectedOption < 5) {
            if (selectedOption != preferenceHelper.getShredPreferenceThemePos()) {
                settingsChanged = true;
            }
            preferenceHelper.setSharedPreferenceTheme(selectedOption);
        } else if (selectedOption == 5) {
            // Adding runs only while no published channels are known, and removing only while some
            // are, so a repeated choice does nothing.
            if (!mPlaylistsLoaded) {
                addItemsToHome();
            }
        } else {
            if (mPlaylistsLoaded) {
                removeItemsFromHome();
            }
        }
    }

    private void applyRecordStorageChoice(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Option 0 is saved at once. Option 1 is not saved here; it needs a non-empty stored host
        // and is saved by checkFtp only after a successful login.
        switch (selectedOption) {
            case 0:
                preferenceHelper.setSharedPreferenceStorageOption(selectedOption);
                break;
            case 1:
                // With no stored host the choice ends with an error toast; a host can first be
                // entered through the FTP button, which opens the same dialog.
                if (preferenceHelper.getSharedPreferenceFtpHost().isEmpty()) {
                    Toasty.error(SettingsActivity.this, "Your FTP host is empty!!!", Toast.LENGTH_SHORT).show();
                } else {
                    boolean hasUser = !preferenceHelper.getSharedPreferenceFtpUser().isEmpty();
                    showFtpUserDlg(hasUser);
                }
                break;
            case 2:
                if (Function.getUSB().isEmpty()) {
                    Toasty.error(SettingsActivity.this, "Please put your USB to your device", Toast.LENGTH_SHORT).show();
                } else {
                    preferenceHelper.setSharedPreferenceStorageOption(selectedOption);
                }
                break;
        }
    }

    private void applyLiveFormatChoice(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Stored whether or not it differs, and it does not set settingsChanged, so back does not
        // restart the home screen.
        preferenceHelper.setSharedPreferenceLiveTheme(selectedOption);
    }

    private void startMultiscreenWithCount(Intent intent, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Maps the checked row to a screen count: 0 to 2, 1 to 3, 2 to 4 and 3 to 6. For example,
        // the six-screen row has index 3 and puts num_screen 6 on the intent.
        switch (selectedOption) {
            case 1:
                intent.putExtra("num_screen", 3);
                break;
            case 2:
                intent.putExtra("num_screen", 4);
                break;
            case 3:
                intent.putExtra("num_screen", 6);
                break;
            case 0:
                intent.putExtra("num_screen", 2);
                break;
        }
        startActivity(intent);
    }

    /**
     * When editable is true the fields are prefilled from stored values, and otherwise they start
     * empty. The new dialog replaces whatever the dialog field held.
     */
    private void showFtpUserDlg(boolean editable) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        View dlogLayout = getLayoutInflater().inflate(R.layout.dlg_ftp_login, null);
        dlgAlert.setView(dlogLayout);

        View linAlertCodePin = dlogLayout.findViewById(R.id.linAlertCodePin);
        TextView dialogTitle = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCodePin, dlogLayout, R.id.txt_dns);
        dialogTitle.setText("Cloud Login");

        ftpUrlInput = dlogLayout.findViewById(R.id.edit_ftp);
        Drawable ftpUrlBackground = ftpUrlInput.getBackground();
        ftpUrlBackground = ftpUrlBackground.mutate();
        ftpUrlBackground.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        userInput = dlogLayout.findViewById(R.id.edit_user);
        Drawable userBackground = userInput.getBackground();
        userBackground = userBackground.mutate();
        userBackground.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        passInput = dlogLayout.findViewById(R.id.edit_pass);
        Drawable passBackground = passInput.getBackground();
        passBackground = passBackground.mutate();
        passBackground.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        if (editable) {
            ftpUrlInput.setText(preferenceHelper.getSharedPreferenceFtpHost());
            userInput.setText(preferenceHelper.getSharedPreferenceFtpUser());
            passInput.setText(preferenceHelper.getSharedPreferenceFtpPass());
        }

        Button okButton = (Button) dlogLayout.findViewById(R.id.btnOk);
        ftpCancelButton = (Button) dlogLayout.findViewById(R.id.btnCancel);
        okButton.setOnClickListener((view) -> {
            validateAndCheckFtp(view);
        });
        ftpCancelButton.setOnClickListener((view) -> {
            dismissFtpDialog(view);
        });

        dialog = dlgAlert.create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener((dialogInterface) -> {
            onFtpDialogDismissed(dialogInterface);
        });

        // Show the dialog without focus so the immersive flags stay applied
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        dialog.show();

        // After showing, focusability is restored so the text fields can take keyboard input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void onFtpDialogDismissed(DialogInterface dialog) {
        // Uses the dialog field rather than the dismissed instance passed in, so it changes
        // whichever dialog the field holds at dismiss time.
        this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void validateAndCheckFtp(View view) {
        // Checks host, then user, then password; the first empty one gets a warning and the dialog
        // stays open.
        if (TextUtils.isEmpty(this.ftpUrlInput.getText())) {
            Toasty.warning(this, this.getString(R.string.enter_ftp_url)).show();
        } else if (TextUtils.isEmpty(this.userInput.getText())) {
            Toasty.warning(this, this.getString(R.string.enter_user)).show();
        } else if (TextUtils.isEmpty(this.passInput.getText())) {
            Toasty.warning(this, this.getString(R.string.enter_pass)).show();
        } else {
            String host = this.ftpUrlInput.getText().toString();
            String user = this.userInput.getText().toString();
            String pass = this.passInput.getText().toString();
            // The current dialog is captured on the UI thread so the worker dismisses this one
            // even if the field is reassigned before the login ends.
            Dialog ftpDialog = this.dialog;
            // the FTP login is network I/O, so it runs off the UI thread
            new Thread(() -> this.checkFtp(host, user, pass, ftpDialog)).start();
        }

    }

    /**
     * Runs on the worker thread. connect(host) uses the default FTP port. A successful login
     * dismisses the dialog on the UI thread and stores host, user, password and storage option 1.
     * A rejected login or any exception, such as an unknown host, posts an error toast and leaves
     * the dialog open.
     */
    private void checkFtp(String host, String user, String pass, Dialog ftpDialog) {
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host);
            if (ftpClient.login(user, pass)) {
                // Dismiss and toasts are posted with runOnUiThread because this method is not on
                // the main thread.
                runOnUiThread(ftpDialog::dismiss);
                this.preferenceHelper.setSharedPreferenceFtpHost(host);
                this.preferenceHelper.setSharedPreferenceFtpUser(user);
                this.preferenceHelper.setSharedPreferenceFtpPass(pass);
                this.preferenceHelper.setSharedPreferenceStorageOption(1);
            } else {
                runOnUiThread(() -> Toasty.error(this, "Your FTP information is incorrect!!!", Toast.LENGTH_SHORT).show());
            }
            // Logout runs after either login outcome; the finally block disconnects in every case
            // and only prints an IOException raised while disconnecting.
            ftpClient.logout();
        } catch (Exception e) {
            runOnUiThread(() -> Toasty.error(this, "Your FTP Information is incorrect!!!", Toast.LENGTH_SHORT).show());
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissFtpDialog(View view) {
        dialog.dismiss();
    }

    private void addItemsToHome() {
        // Sends homeParentModel to the task, which shows progress, adds the channel, then asks the
        // system to approve it.
        new AddChannelInBackground().execute(homeParentModel);
    }

    private void removeItemsFromHome() {
        // The task ignores this string argument; it deletes the channel whose id was copied from
        // the loaded "1000" entry.
        new RemoveChannelInBackground().execute("1000");
    }

    private void loadPublishedChannelsIfReady() {
        // Cancels any load still running before starting a new one, so only the newest result
        // reaches the callback.
        cleanUpLoadChannelsTask();
        mLoadPublishedChannelsTask =
                new LoadPublishedChannels(this, this).execute();
    }

    private void cleanUpLoadChannelsTask() {
        if (mLoadPublishedChannelsTask != null) {
            // cancel(true) may interrupt the running background work, and clearing the field stops
            // a second cancel.
            mLoadPublishedChannelsTask.cancel(true);
            mLoadPublishedChannelsTask = null;
        }
    }

    @Override
    public void onPublishedChannelsLoaded(List<LoadPublishedChannels.ChannelPlaylistId> list) {
        // Clears the map before refilling it, so channels that are gone do not linger between
        // loads.
        publishedChannelsById.clear();
        for (LoadPublishedChannels.ChannelPlaylistId channelPlaylistId : list) {
            publishedChannelsById.put(channelPlaylistId.getId(), channelPlaylistId);
        }
        Log.e("publishedChannels", list.size() + "");
        // Only a non-empty result sets the flag; this method never sets it back to false.
        if (list.size() > 0) {
            mPlaylistsLoaded = true;
        }
        // "1000" is the key that identifies the home channel; its channel id is copied into
        // homeParentModel so that removal knows what to delete.
        LoadPublishedChannels.ChannelPlaylistId channelPlaylistId = (LoadPublishedChannels.ChannelPlaylistId) publishedChannelsById.get("1000");
        if (channelPlaylistId != null) {
            homeParentModel.setChannelPublishedId(channelPlaylistId.getChannelId());
            final HashMap<String, ClipData> clipsById = new HashMap<>();
            // Each program clip of that channel becomes a ClipData keyed by its clip id.
            for (LoadPublishedChannels.ProgramClipId programClipId : channelPlaylistId.getProgramClipIds()) {
                final String clipVideoId = programClipId.getId();
                final long publishedProgramId = programClipId.getProgramId();
                final int clipViewCount = programClipId.getViewCount();
                ClipData clipData = new ClipData();
                clipData.programId = publishedProgramId;
                clipData.viewCount = clipViewCount;
                clipsById.put(clipVideoId, clipData);
            }
        }
    }

    /**
     * Pairs a published program id with a view count; two instances are equal when both values
     * match.
     */
    public static final class ClipData {

        public long programId;
        public int viewCount;

        @Override
        public boolean equals(Object object) {
            // instanceof is false for null, so equals(null) returns false without a separate
            // check.
            if (!(object instanceof ClipData)) {
                return false;
            }
            ClipData clipData = (ClipData) object;
            return programId == clipData.programId && viewCount == clipData.viewCount;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit programId into 32 bits by XOR-ing its halves, then adds 17 and
            // viewCount. Example: programId 5 and viewCount 2 give 5 ^ 0 = 5, then 5 + 17 + 2 =
            // 24.
            return (int) (programId ^ programId >>> 32) + 17 + viewCount;
        }
    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground adds the channel through
     * SampleTvProvider, and onPostExecute closes the progress dialog and requests approval.
     */
    public final class AddChannelInBackground extends AsyncTask<HomeParentModel, Void, Long> {
        @Override
        public final Long doInBackground(HomeParentModel... homeParentModels) {
            HomeParentModel homeParentModel = homeParentModels[0];
            return SampleTvProvider.addChannel(SettingsActivity.this, homeParentModel);
        }

        @Override
        public final void onPostExecute(Long channelId) {
            progressDialog.dismiss();
            // The standard TV action asks the system to make the new channel browsable; its answer
            // comes back through onActivityResult with ADD_CHANNEL_REQUEST.
            Intent intent = new Intent("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
            intent.putExtra("android.media.tv.extra.CHANNEL_ID", channelId);
            try {
                startActivityForResult(intent, ADD_CHANNEL_REQUEST);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "could not start add channel approval UI", e);
            }
        }

        @Override
        public final void onPreExecute() {
            // The dialog is assigned to the activity field so onPostExecute, which runs on the UI
            // thread after the work, can dismiss it.
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setTitle("Add Items To Home");
            progressDialog.setMessage("Adding...");
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Deletes the home channel in the background with no progress UI; the pre and post steps only
     * call their superclass versions.
     */
    public final class RemoveChannelInBackground extends AsyncTask<String, Void, Void> {

        @Override
        public final Void doInBackground(String... strings) {
            SampleTvProvider.deleteChannel(SettingsActivity.this, homeParentModel.getChannelPublishedId());
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
