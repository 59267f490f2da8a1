/*
 * Shows a grid of live TV categories and sends the chosen category either to a channel list or to
 * an EPG screen, depending on the "is_live" extra. onCreate takes categories and channel lists
 * from MasterMindsApp's static getters and passes them to CategoryLiveAdapter, and onResume
 * reloads the channel data on every resume after the first. A category whose id is in the locked
 * id list read from shared preferences opens only after a PIN dialog accepts the stored code. The
 * refresh button either restarts the live connection screen or starts EpgDownloadService, whose
 * broadcasts then drive the progress dialog, the progress bar and the button's clickable state.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.LiveEpgActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.adapter.CategoryLiveAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.services.EpgDownloadService;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class CategoryLiveActivity extends AppCompatActivity {

    public Realm realm;
    public GridView categoryGrid;
    public CategoryLiveAdapter categoryAdapter;
    public SharedPreferenceHelper preferenceHelper;
    public Button refreshButton;
    public ProgressBar progressBar;
    public ProgressDialog epgProgressDialog;
    public Configuration configuration = new Configuration();

    public List liveCategories = new ArrayList<>();
    public List liveChannels = new ArrayList<>();
    public List favChannels = new ArrayList<>();
    public List recentChannels = new ArrayList<>();
    /**
     * Category ids read from preferences in onCreate; goNext checks the clicked category's int id
     * against this list with contains.
     */
    public List lockedCategoryIds = new ArrayList<>();
    /**
     * Read from the "is_live" extra, defaulting to true; chooses the target screen in goNext and
     * the branch taken in onRefreshClick.
     */
    public boolean isLive = true;
    /**
     * Makes onResume skip the reload on the resume that directly follows onCreate, which has just
     * loaded the same data.
     */
    public boolean firstResume = true;
    /**
     * Keeps the EPG progress dialog to one show per activity instance even if several
     * "downloading" broadcasts arrive, since nothing sets it back to true.
     */
    public boolean shouldShowEpgDialog = true;
    /**
     * Filled from preferences each time the PIN dialog opens, so a changed PIN applies to the next
     * prompt.
     */
    public String pinCode = "";
    /**
     * Tint passed to LayoutInflaterHelper for the PIN dialog; "#440000" is used when no
     * configuration is stored.
     */
    public String backgroundColor = "";

    public AlertDialog pinCodeDialog;

    public EditText pinEditText;

    public Button pinCancelButton;

    /**
     * "downloading" opens the progress dialog once; "downloaded" hides the progress bar, closes
     * the dialog and makes the refresh button clickable again after onRefreshClick disabled it.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.norlabex.cat.fcd.player.epg_downloading")) {
                    if (shouldShowEpgDialog) {
                        epgProgressDialog.show();
                        shouldShowEpgDialog = false;
                    }
                } else if (intent.getAction().equals("com.norlabex.cat.fcd.player.epg_downloaded")) {
                    progressBar.setVisibility(View.GONE);
                    epgProgressDialog.dismiss();
                    refreshButton.setClickable(true);
                }
            }
        }
    };

    /**
     * Called only from the EPG branch of onRefreshClick, so this screen hears EPG broadcasts only
     * after the user starts a refresh there.
     */
    private void controlHandlers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlabex.cat.fcd.player.epg_downloading");
        intentFilter.addAction("com.norlabex.cat.fcd.player.epg_downloaded");
        registerReceiver(playerReceiver, intentFilter);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_category_live);
        // Keep-screen-on is set again through the window attributes after setContentView, in
        // addition to addFlags above.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);

        this.realm = MasterMindsApp.realm;
        this.epgProgressDialog = new ProgressDialog(this);
        epgProgressDialog.setMessage("EPG is downloading...");
        this.progressBar = (ProgressBar) findViewById(R.id.progress_main);
        this.preferenceHelper = new SharedPreferenceHelper(this);
        this.configuration = preferenceHelper.getConfiguration();
        // getConfiguration can return null when nothing is stored, in which case the default
        // colour is used and no background is applied.
        if (this.configuration != null) {
            this.configuration.setupBackgroundActivity(this);
            this.backgroundColor = this.configuration.getBackgroundColor();
        } else {
            this.backgroundColor = "#440000";
        }

        preferenceHelper.getSharedPreferenceUser();
        this.lockedCategoryIds = preferenceHelper.getSharedPreferenceLiveXXX();
        this.categoryGrid = (GridView) findViewById(R.id.rvCategoryLive);
        this.refreshButton = (Button) findViewById(R.id.btn_refresh);
        this.refreshButton.setOnClickListener(this::onRefreshClick);
        this.isLive = getIntent().getBooleanExtra("is_live", true);
        this.liveCategories = MasterMindsApp.getLiveCategories();
        this.liveChannels = MasterMindsApp.getLiveChannels();
        this.favChannels = MasterMindsApp.getFavChannels();
        this.recentChannels = MasterMindsApp.getRecentChannels();

        this.categoryAdapter = new CategoryLiveAdapter(this, R.layout.row_category_live, this.liveCategories);
        // The adapter gets every live channel but only the counts of favourite and recent
        // channels.
        this.categoryAdapter.setChannels(this.liveChannels, this.favChannels.size(), this.recentChannels.size());

        this.categoryGrid.setAdapter(this.categoryAdapter);
        this.categoryGrid.setOnItemClickListener(this::onCategoryItemClick);
        // Gives the grid initial focus so D-pad navigation starts on the categories.
        this.categoryGrid.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Back on key down finishes the screen and consumes the event; back key up and all
            // other keys fall through to super, as does any exception thrown here.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    this.finish();
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // onCreate has already loaded the lists, so only later resumes, such as returning from a
        // channel screen, reload them and refresh the adapter counts.
        if (firstResume) {
            firstResume = false;
        } else {
            this.liveChannels = MasterMindsApp.getLiveChannels();
            this.favChannels = MasterMindsApp.getFavChannels();
            this.recentChannels = MasterMindsApp.getRecentChannels();
            this.categoryAdapter.setChannels(this.liveChannels, this.favChannels.size(), this.recentChannels.size());
        }
    }

    /**
     * position indexes liveCategories directly and is forwarded as "category_pos"; the EPG screen
     * starts at channel 0. For example, if the category at position 3 has id 12 and 12 is locked,
     * the prepared intent waits in the PIN dialog until the right code is entered.
     */
    private void goNext(int position) {
        Intent intent;
        if (this.isLive) {
            intent = new Intent(CategoryLiveActivity.this, ListChannelLiveActivity.class);
            intent.putExtra("category_pos", position);
            intent.putExtra("is_full", false);
        } else {
            intent = new Intent(CategoryLiveActivity.this, LiveEpgActivity.class);
            intent.putExtra("category_pos", position);
            intent.putExtra("channel_pos", 0);
        }
        int categoryId = ((LiveCategory) this.liveCategories.get(position)).getCategory_id();
        if (this.lockedCategoryIds.contains(categoryId)) {
            showAlertPinCodeAuthentication(intent);
        } else {
            startActivity(intent);
        }
    }

    private void onRefreshClick(View view) {
        // Live refresh clears the stored last live date, reopens ConnectingActivity with
        // media_type "live" and finishes this screen, so a fresh instance is built afterwards.
        if (this.isLive) {
            this.preferenceHelper.setSharedPreferenceLastLiveDate("");
            Intent intent = new Intent(CategoryLiveActivity.this, ConnectingActivity.class);
            intent.putExtra("media_type", "live");
            startActivity(intent);
            finish();
        } else {
            // The receiver is registered before the service starts so the first broadcasts can
            // reach it; the button stays unclickable until "downloaded" arrives.
            this.controlHandlers();
            this.preferenceHelper.setSharedPreferenceLastEpgDate("");
            this.refreshButton.setClickable(false);
            startService(new Intent(CategoryLiveActivity.this, EpgDownloadService.class));
        }
    }

    private void onCategoryItemClick(AdapterView adapterView, View view, int position, long id) {
        goNext(position);
    }

    /**
     * Empty input only warns; the comparison ignores case, so a stored "ab12" accepts "AB12"; only
     * a match closes the dialog and opens the held intent.
     */
    private void onPinSubmitClick(Intent intent, View view) {
        if (TextUtils.isEmpty(this.pinEditText.getText())) {
            Toasty.warning(this, getString(R.string.enter_code)).show();
        } else if (!this.pinCode.equalsIgnoreCase(this.pinEditText.getText().toString())) {
            Toasty.error(this, getString(R.string.error_code)).show();
        } else {
            this.pinCodeDialog.dismiss();
            startActivity(intent);
        }
    }

    private void onPinCancelClick(View view) {
        this.pinCodeDialog.dismiss();
    }

    /**
     * Builds a new dialog on each locked click; the save button's listener captures the pending
     * intent, and setCancelable(false) leaves only Cancel or a correct PIN to close it.
     */
    private void showAlertPinCodeAuthentication(Intent intent) {
        this.pinCode = this.preferenceHelper.getSharedPreferencePinCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = this.getLayoutInflater().inflate(R.layout.alert_pin_code_authentification, null);
        builder.setView(inflate);
        View pinContainer = inflate.findViewById(R.id.linAlertCodePin);
        this.pinEditText = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, pinContainer, inflate, R.id.edtPin);
        // mutate keeps the grey filter on this EditText's background from reaching other views
        // that share the same drawable.
        this.pinEditText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        this.pinCancelButton = (Button) inflate.findViewById(R.id.btnCancel);
        inflate.findViewById(R.id.btnSave).setOnClickListener(view -> onPinSubmitClick(intent, view));
        this.pinCancelButton.setOnClickListener(this::onPinCancelClick);
        this.pinCodeDialog = builder.create();
        this.pinCodeDialog.setCancelable(false);
        this.pinCodeDialog.show();
    }
}
