/*
 * Runs a live-TV screen with a category list, the channel list of the chosen category, a short EPG
 * panel and an embedded player fragment, and switches between a windowed layout and fullscreen. A
 * category change first passes a PIN dialog when its id is protected. It then posts a delayed
 * LiveChannelRunnable that calls getLiveChannels, which picks the channel source from
 * MasterMindsApp by category id and restores the saved channel. The play helpers share channels,
 * lastPos and playerFragment: each stores the choice as a SelectedChannel and restarts a
 * one-second countdown that fetches the short EPG. In fullscreen, key events switch channels and
 * accept typed channel numbers. A long press on a channel opens a menu for favorites, search,
 * recording to a .ts file with optional FTP upload, and handing the stream to external players.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.catchup.CatchupCategoryActivity;
import com.norlabex.cat.fcd.player.activity.epg.LiveEpgActivity;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.multi.MultiActivity;
import com.norlabex.cat.fcd.player.adapter.CategoryAdapter;
import com.norlabex.cat.fcd.player.adapter.ChannelAdapter;
import com.norlabex.cat.fcd.player.adapter.EpgAdapter;
import com.norlabex.cat.fcd.player.adapter.SearchableAdapter;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.dlg.SearchDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.players.ExtendExoplayerFragment;
import com.norlabex.cat.fcd.player.utils.Utils;
import com.google.android.exoplayer2.util.Util;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class LiveChannelNewActivity extends BaseActivity {

    /**
     * Value of the stored storage option that makes a finished recording upload over FTP, and then
     * be deleted locally, instead of only showing the finish toast.
     */
    private static final int STORAGE_FTP = 1;
    /**
     * Milliseconds, so 30 seconds, applied to both the read timeout and the connect timeout of the
     * recording downloader.
     */
    private static final int SOCKET_TIMEOUT = 30000;
    public ConstraintLayout fullContainer;
    public TextView fileNameInput;
    public TextView durationInput;
    public TextView numberInput;
    public ImageView iconLogo;
    public ListView epgChannelList;
    public ListView epgChannelScreenList;
    public LinearLayout epgScreenLayout;
    public TextView titleChannelScreen;
    public TextView titleBouquetScreen;
    public ImageView logoScreenImage;
    public LinearLayout headerLayout;
    public LinearLayout epgLayout;
    public LinearLayout buttonsLayout;
    public LinearLayout categoriesLayout;
    public TextView categoriesText;
    public AppCompatImageView categoryBackButton;
    public EditText searchEdit;
    public ListView searchResultList;
    public EditText pinEdit;
    public Button cancelButton;
    public Button refreshButton;

    /**
     * Shared by the PIN dialog and the record dialog, so the cancel and save handlers dismiss
     * whichever of the two was created last.
     */
    public AlertDialog dialog;
    public SharedPreferenceHelper preferenceHelper;
    public ListView categoryList;
    public SearchableAdapter searchAdapter;
    public ListView channelList;
    public CategoryAdapter categoryAdapter;
    public ChannelAdapter channelAdapter;
    public LinearLayout transparentLayout;
    public EpgAdapter epgAdapter;
    /**
     * Replaced from preferences in onCreate. Its user id names the FTP upload folder, and it is
     * passed to every Channel.getUrl call.
     */
    public User user = new User();
    public List<LiveCategory> categories = new ArrayList<>();
    /**
     * The list behind channelList. It is replaced whole on each category load, so lastPos and
     * every list position index into the current list only.
     */
    public List<Channel> channels = new ArrayList<>();
    /**
     * Output of the search box filter. With an empty key it refers to channels itself rather than
     * to a copy.
     */
    public List<Channel> filteredChannels = new ArrayList<>();
    /**
     * The one player instance, placed into frameLayout by onCreate. Every play and release in this
     * screen goes through it.
     */
    public final ExtendExoplayerFragment playerFragment = new ExtendExoplayerFragment();
    /**
     * Index in channels of the channel treated as playing, or -1 when none is. The play helpers,
     * the EPG tick and the banner read it.
     */
    public int lastPos = -1;
    /**
     * Index into categories of the open category. Saved with each SelectedChannel so a later first
     * load can restore the channel only within the same category.
     */
    public int selectedCategory = -1;
    /**
     * Milliseconds the fullscreen banner stays up before hideFooterTask hides it; each new banner
     * restarts the wait.
     */
    public int DELAY_SHOW_FOOTER = 6000;
    /**
     * Milliseconds between a category change and the channel reload that currentCategoryLive
     * schedules.
     */
    public int DELAY_CHANGE_CHANNEL = 500;
    /**
     * Main-thread handler for the banner hide and both EPG countdowns. Other delayed posts in this
     * screen use fresh Handlers, so removeCallbacks here cannot cancel them.
     */
    public final Handler handler = new Handler();
    public Configuration configuration = new Configuration();

    public boolean isFullScreen = false;
    /**
     * Lets the first onResume skip replaying, because onCreate has already started playback
     * through getLiveChannels(true).
     */
    public boolean isFirstResume = true;
    /**
     * Seconds left before the EPG of the playing channel is fetched. nextTimer starts it at 1 and
     * runNextTimeTicker counts it down.
     */
    public int nextCountdown;

    /**
     * Read from preferences each time the PIN dialog opens, then compared without regard to case
     * in onPinSaveClick.
     */
    public String pinCode = "";
    /**
     * Positions last reported by the selection listeners. The value 0 means the top row is
     * highlighted, which dispatchKeyEvent uses to move DPAD_UP focus onto the refresh button.
     */
    public int categoryTopPos = 0;
    public int channelTopPos = 0;
    /**
     * Category ids from getSharedPreferenceLiveXXX. Opening any of them through a click, selection
     * or left/right step first shows the PIN dialog.
     */
    private List<Integer> pinProtectedCategoryIds = new ArrayList<>();
    /**
     * The pending FTP upload. onPause, onStop and onDestroy dispose it, so after the screen stops
     * onUploadFinished no longer runs and the local file is not deleted.
     */
    private Disposable uploadSubscription;
    /**
     * Passed to LayoutInflaterHelper to colour the dialog containers. Falls back to a fixed colour
     * when no configuration is stored.
     */
    public String backgroundColor = "";

    public int startCountdown;

    /**
     * Clears the selected flag for this stream id, then reloads the recent list and gives it to
     * the adapter. The channel menu offers this only when selectedCategory is 0.
     */
    private void removeFromRecently(int position) {
        MasterMindsApp.setChannelSelected(channels.get(position).getStream_id(), false);
        channels = MasterMindsApp.getRecentChannels();
        channelAdapter.setChannelList(channels);
    }

    /**
     * Radio index picked in the multiscreen dialog. onScreenCountConfirm maps 0, 1, 2 and 3 to 2,
     * 3, 4 and 6 screens.
     */
    public int screenCountChoice = 0;

    /**
     * Overloads Context.deleteFile(String) with a File parameter and tries three ways in order:
     * File.delete, delete on the canonical path, then the application context's deleteFile with
     * the bare name. Each fallback runs only while the file still exists. Exceptions are
     * swallowed, so a failed delete leaves the file in place without any message.
     */
    private void deleteFile(File file) {
        try {
            if (!file.delete()) {
                if (file.exists()) {
                    file.getCanonicalFile().delete();
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Steps one category forward and stops at the last one, without wrapping. selectedCategory and
     * the label change before the PIN check, and a correct PIN in onPinSaveClick then sets the
     * same index and schedules the reload.
     */
    public void nextCategoryLive() {
        try {
            if (selectedCategory < categories.size() - 1) {
                selectedCategory++;
                categoriesText.setText(categories.get(selectedCategory).getCategory_name());
                if (pinProtectedCategoryIds.contains(categories.get(selectedCategory).getCategory_id())) {
                    showAlertPinCodeAuthentication(selectedCategory);
                } else {
                    categoryAdapter.notifyDataSetChanged();
                    currentCategoryLive();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCategoryForwardClick(View view) {
        nextCategoryLive();
    }

    private void onCategoryBackClick(View view) {
        prevCategoryLive();
    }

    /**
     * Empties the stored last live date, opens ConnectingActivity with media_type "live", and
     * finishes this screen.
     */
    private void onRefreshClick(View view) {
        preferenceHelper.setSharedPreferenceLastLiveDate("");
        Intent intent = new Intent(LiveChannelNewActivity.this, ConnectingActivity.class);
        intent.putExtra("media_type", "live");
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen and keep-screen-on window flags are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_channel_new);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(layoutParams);

        // Must run before any view field is touched. It also creates searchAdapter, which
        // getLiveChannels fills.
        bindView();
        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        // With no stored configuration, background and icon setup are skipped and a fixed
        // background colour is used.
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
            backgroundColor = configuration.getBackgroundColor();
        } else {
            backgroundColor = "#440000";
        }


        pinProtectedCategoryIds = preferenceHelper.getSharedPreferenceLiveXXX();
        user = preferenceHelper.getSharedPreferenceUser();
        // Defaults to 0. The label below indexes categories with it outside any try, so the
        // category list must reach this index.
        selectedCategory = getIntent().getIntExtra("category_pos", 0);

        isFullScreen = getIntent().getBooleanExtra("is_full", false);
        try {
            // If loading fails, a toast shows the message and categories stays the empty list set
            // at field initialisation.
            categories = MasterMindsApp.getLiveCategories();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        categoryAdapter = new CategoryAdapter(this, R.layout.row_channnel, categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setSelection(selectedCategory);
        categoryList.setItemChecked(selectedCategory, true);
        categoryAdapter.notifyDataSetChanged();
        categoriesText.setText(categories.get(selectedCategory).getCategory_name());
        // Places the player fragment before getLiveChannels(true) issues the first play call.
        loadFragment(playerFragment);
        // The is_full extra opens the screen straight in fullscreen: the EPG panel and the lists
        // are hidden and focus goes to the video overlay.
        if (isFullScreen) {
            epgLayout.setVisibility(View.GONE);
            setFull();
            fullContainer.setPadding(0, 0, 0, 0);
            numberInput.setText("");
            transparentLayout.requestFocus();
        } else {
            categoryList.setItemsCanFocus(true);
            categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // First load: restores the saved channel, or plays row 0 when nothing is saved.
        getLiveChannels(true);
        // The search overlay starts hidden. A long press on the video area shows it in fullscreen.
        searchResultList.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        categoriesLayout.setVisibility(View.GONE);
        categoryList.setOnItemClickListener(this::onCategoryItemClick);
        // DPAD movement fires onItemSelected, so in windowed mode simply moving through categories
        // opens them, after a PIN for protected ids. In fullscreen it only records the position.
        // The direct getLiveChannels(false) is followed by a second reload 500 ms later from
        // currentCategoryLive.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                categoryTopPos = pos;
                // Skips the PIN when the highlight lands on the category that is already open,
                // such as on the selection restored in onCreate.
                if (!isFullScreen && selectedCategory != pos && pinProtectedCategoryIds.contains(categories.get(pos).getCategory_id())) {
                    showAlertPinCodeAuthentication(pos);
                } else if (!isFullScreen) {
                    selectedCategory = pos;
                    getLiveChannels(false);
                    currentCategoryLive();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        channelList.setOnItemClickListener(this::onChannelItemClick);
        // Each highlight change restarts the start countdown, so the EPG is fetched only for a row
        // that stays highlighted about one second. The logo preview follows the highlight only in
        // windowed mode.
        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                channelTopPos = pos;
                updateTimer();
                if (!isFullScreen) {
                    Picasso.get().
                            load(channels.get(pos).getStream_icon()).
                            error(R.drawable.icon_picture).into(iconLogo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        channelList.setOnItemLongClickListener(this::onChannelLongClick);
        searchResultList.setOnItemClickListener(this::onSearchResultClick);
        // Filters on every character typed, through searchChannels.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchChannels(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // A click toggles between windowed and fullscreen or shows the banner. A long click opens
        // the search overlay, in fullscreen only.
        transparentLayout.setOnClickListener(this::onVideoAreaClick);
        transparentLayout.setOnLongClickListener(this::showSearchPanel);
        // Created last, after every listener is set. showBannerFooterScreenDelay posts this same
        // instance, which lets removeCallbacks cancel the previous hide.
        hideFooterTask = new LiveChannelRunnable(this, 4);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing drops any upload result still in flight, so onUploadFinished does not run
        // against a destroyed activity.
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing in onPause up to API 23 and in onStop above it follows the ExoPlayer lifecycle
        // convention, because from API 24 a paused activity can still be visible in multi-window.
        if (Util.SDK_INT <= 23) {
            playerFragment.releasePlayer();
        }
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes restart lastPos with isFirstTime true, so no banner appears. With lastPos
        // at -1 the lookup throws inside playChannelByPosition and is caught there.
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            playChannelByPosition(lastPos, true);
            channelList.requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            playerFragment.releasePlayer();
        }
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }

    /**
     * Hands the open category and playing channel positions to the guide screen, which reads them
     * as category_pos and channel_pos.
     */
    public void onGuide(View view) {
        Intent intent = new Intent(this, LiveEpgActivity.class);
        intent.putExtra("category_pos", selectedCategory);
        intent.putExtra("channel_pos", lastPos);
        startActivity(intent);
    }

    /**
     * Acts only in fullscreen. It hides the banner and shows the search list, its box and the
     * category switcher. It returns true in both modes, so the long press is consumed and no click
     * follows.
     */
    private boolean showSearchPanel(View v) {
        if (isFullScreen) {
            epgScreenLayout.setVisibility(View.GONE);
            epgChannelScreenList.setVisibility(View.GONE);
            numberInput.setText("");
            searchResultList.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.VISIBLE);
            searchResultList.setFocusable(true);
            searchResultList.requestFocus();
        }
        return true;
    }


    /**
     * Handles three states. Windowed goes to fullscreen. Fullscreen with the banner visible
     * returns to windowed and closes search. Fullscreen without the banner closes search and shows
     * the banner.
     */
    private void onVideoAreaClick(View v) {
        if (!isFullScreen) {
            epgLayout.setVisibility(View.GONE);
            isFullScreen = true;
            setFull();
            fullContainer.setPadding(0, 0, 0, 0);
            numberInput.setText("");
            transparentLayout.requestFocus();
        } else {
            if (epgScreenLayout.getVisibility() == View.VISIBLE) {
                epgScreenLayout.setVisibility(View.GONE);
                epgChannelScreenList.setVisibility(View.GONE);
                numberInput.setText("");
                isFullScreen = false;
                setFull();
                epgLayout.setVisibility(View.VISIBLE);
                focusChannelInListView();
                fullContainer.setPadding(3, 3, 3, 3);
                searchResultList.setVisibility(View.GONE);
                searchEdit.setVisibility(View.GONE);
                categoriesLayout.setVisibility(View.GONE);
            } else {
                searchResultList.setVisibility(View.GONE);
                searchEdit.setVisibility(View.GONE);
                categoriesLayout.setVisibility(View.GONE);
                numberInput.setText("");
                // Guards against a lastPos that is -1 or past the end after a list reload. In that
                // case only the bare banner panel is shown.
                if (lastPos != -1 && lastPos < channels.size()) {
                    showBannerFooterScreenDelay(channels.get(lastPos));
                } else {
                    epgScreenLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the banner with the channel logo and name and the open category name, and attaches
     * whichever epgAdapter was loaded last. Because the EPG arrives asynchronously, that adapter
     * may still hold the previous channel's listings or be null. Removing the pending hide before
     * posting keeps a single 6000 ms timer, so quick zapping keeps the banner up until 6 seconds
     * after the last change.
     */
    public void showBannerFooterScreenDelay(Channel channel) {
        try {
            epgScreenLayout.setVisibility(View.VISIBLE);
            Picasso.get().
                    load(channel.getStream_icon()).
                    error(R.drawable.icon_picture).into(logoScreenImage);
            titleChannelScreen.setText(channel.getName());
            titleBouquetScreen.setText(categories.get(selectedCategory).getCategory_name());
            epgChannelScreenList.setAdapter(epgAdapter);
            epgChannelScreenList.setVisibility(View.VISIBLE);
            // Returns false so touches still reach the list's own scrolling.
            epgChannelScreenList.setOnTouchListener(LiveChannelNewActivity::onFooterTouch);
            if (hideFooterTask != null)
                handler.removeCallbacks(hideFooterTask);
            handler.postDelayed(hideFooterTask, DELAY_SHOW_FOOTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideEpgScreen() {
        epgScreenLayout.setVisibility(View.GONE);
        epgChannelScreenList.setVisibility(View.GONE);

    }

    /**
     * Kept as fields so handler.removeCallbacks can cancel a pending post. The two countdown tasks
     * are recreated on every start.
     */
    public LiveChannelRunnable hideFooterTask;
    public LiveChannelRunnable tickerTask;
    public LiveChannelRunnable nextTimerTask;


    /**
     * Runs from focusChannelInListView. It puts focus and the checked state back on the playing
     * row. When the channel list is hidden, it selects the same index in the search list instead.
     */
    private void requestChannelListFocus() {
        try {
            if (lastPos != -1) {
                if (channelList.getVisibility() == View.VISIBLE) {
                    channelList.requestFocus();
                    channelList.setSelection(lastPos);
                    channelList.setItemChecked(lastPos, true);
                } else {
                    searchResultList.requestFocus();
                    searchResultList.setSelection(lastPos);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the count at 1. The first run decrements it to 0 and posts itself one second later,
     * and that second run fetches the EPG. For example, a channel started at time t gets its EPG
     * request at t + 1000 ms.
     */
    private void nextTimer() {
        nextCountdown = 1;
        nextTimerTask = new LiveChannelRunnable(this, 2);
        nextTimerTask.run();
    }

    /**
     * Same scheme as nextTimer, but the final tick reads the highlighted row of channelList
     * instead of lastPos.
     */
    private void startTimer() {
        startCountdown = 1;
        tickerTask = new LiveChannelRunnable(this, 3);
        tickerTask.run();
    }

    /**
     * Static runnable that holds the activity and dispatches on id: 0 reloads channels, 1 restores
     * list focus, 2 and 3 advance the two EPG countdowns, 4 hides the banner. Any other id does
     * nothing.
     */
    private static class LiveChannelRunnable implements Runnable {
        private final LiveChannelNewActivity activity;
        private final int id;

        public LiveChannelRunnable(LiveChannelNewActivity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void run() {

            switch (id) {
                case 0:
                    activity.getLiveChannels(Boolean.FALSE);
                    break;
                case 1:
                    activity.requestChannelListFocus();
                    break;
                case 2:
                    activity.nextTimerTick();
                    break;
                case 3:
                    activity.tickStartCountdown();
                    break;
                case 4:
                    activity.hideEpgScreen();
                    break;
            }

        }
    }

    /**
     * Cancels the pending start tick before starting a new one, so rapid scrolling yields one EPG
     * request for the row the user stops on. Nothing starts while the list is empty.
     */
    private void updateTimer() {

        handler.removeCallbacks(tickerTask);

        /* Start updating the timers */
        if (channels.size() > 0)
            startTimer();
    }

    /**
     * Reads host, user and password from preferences, logs in, switches to passive mode and binary
     * type, and stores the file as /userId/fileName. It returns the storeFile result, and false on
     * a rejected login or any exception. The work is blocking network I/O, which Android refuses
     * on the main thread, so it is called through uploadRecording on the io scheduler.
     */
    public boolean uploadToFtp(File recorderPath, String fileName) {
        String ftpHost = preferenceHelper.getSharedPreferenceFtpHost();
        String ftpUser = preferenceHelper.getSharedPreferenceFtpUser();
        String ftpPass = preferenceHelper.getSharedPreferenceFtpPass();
        FTPClient ftp = null;
        try {
            boolean result = false;
            ftp = new FTPClient();
            ftp.connect(ftpHost);
            if (ftp.login(ftpUser, ftpPass)) {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                // A failed change of directory is taken to mean the user folder does not exist
                // yet; it is created and entered.
                if (!ftp.changeWorkingDirectory("/" + user.getUserId())) {
                    ftp.makeDirectory("/" + user.getUserId());
                    ftp.changeWorkingDirectory("/" + user.getUserId());
                }
                FileInputStream in = new FileInputStream(recorderPath);
                result = ftp.storeFile("/" + user.getUserId() + "/" + fileName, in);
                Log.e("result", result + "" + "  path===/" + user.getUserId() + "/" + fileName);
                in.close();
                ftp.logout();
            } else {
                return false;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the option list for the pressed row. The extra remove option appears only when
     * selectedCategory is 0. The order of the strings must match the case indices in
     * onChannelOptionSelected. Returning true consumes the long press so no item click follows.
     */
    private boolean onChannelLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LiveChannelNewActivity.this);
            builder.setTitle(getString(R.string.choose_option));
            String fav;
            if (channels.get(position).isIs_favorite()) {
                fav = getString(R.string.remove_from_fav);
            } else {
                fav = getString(R.string.add_to_favorite);
            }
            String[] options;
            if (selectedCategory == 0) {
                options = new String[]{
                        fav,
                        getString(R.string.search),
                        getString(R.string.start_record),
                        getString(R.string.mx_player),
                        getString(R.string.vlc_player),
                        getString(R.string.remove_recently)};
            } else {
                options = new String[]{
                        fav,
                        getString(R.string.search),
                        getString(R.string.start_record),
                        getString(R.string.mx_player),
                        getString(R.string.vlc_player)};
            }

            builder.setItems(options, (dialogInterface, which) -> onChannelOptionSelected(position, dialogInterface, which));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Dispatches on the tapped option index. The dialog is dismissed after any option, including
     * an unknown index.
     */
    private void onChannelOptionSelected(int position, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                setFavoris(position);
                break;

            case 1:
                showSearchDlg();
                break;

            case 2:
                // Recording first asks for storage write permission. Denial does nothing, and a
                // rationale request simply continues the request.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                setRecord(position);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
                break;

            case 3:
                // Releases the built-in player before handing the stream URL to an external app by
                // package name. If that app is missing, startActivity throws and the catch opens
                // its store listing instead.
                playerFragment.releasePlayer();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    intent.setData(Uri.parse(channels.get(position).getUrl(user)));
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    startActivity(intent);
                }
                break;

            case 4:
                playerFragment.releasePlayer();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    intent.setDataAndType(Uri.parse(channels.get(position).getUrl(user)), "video/*");
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                    startActivity(intent);
                }
                break;
            case 5:
                removeFromRecently(position);
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    /**
     * Clicking the open category does nothing. A protected one asks for the PIN. Otherwise the
     * index is applied and the reload is scheduled 500 ms later.
     */
    private void onCategoryItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if (selectedCategory != pos) {
            if (pinProtectedCategoryIds.contains(categories.get(pos).getCategory_id())) {
                showAlertPinCodeAuthentication(pos);
            } else {
                selectedCategory = pos;
                categoryAdapter.notifyDataSetChanged();
                currentCategoryLive();
            }
        }
    }

    /**
     * Reads the stored PIN when the dialog opens and carries the target category index into
     * onPinSaveClick. The dialog is not cancelable, so only Save with a correct code or Cancel
     * closes it.
     */
    private void showAlertPinCodeAuthentication(int selectedCat) {
        pinCode = preferenceHelper.getSharedPreferencePinCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_pin_code_authentification, null);
        builder.setView(view);
        View linAlertCodePin = view.findViewById(R.id.linAlertCodePin);
        // LayoutInflaterHelper colours the dialog container with backgroundColor and returns the
        // PIN field.
        pinEdit = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCodePin, view, R.id.edtPin);
        // mutate gives this field its own drawable state, so the grey filter does not spread to
        // other views sharing the same background drawable.
        pinEdit.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        cancelButton = view.findViewById(R.id.btnCancel);
        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> onPinSaveClick(selectedCat, v));
        cancelButton.setOnClickListener(this::dismissPinDialog);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts a type 0 LiveChannelRunnable 500 ms later on a new Handler. No reference is kept, so
     * it cannot be cancelled. Rapid changes queue several reloads, and each reads selectedCategory
     * when it runs.
     */
    public void currentCategoryLive() {
        try {
            new Handler().postDelayed(new LiveChannelRunnable(this, 0), DELAY_CHANGE_CHANNEL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first click on a different row plays it in windowed mode. It marks it recent, saves it,
     * fetches its EPG at once and updates the logo. A click on the row already playing switches to
     * fullscreen without restarting playback.
     */
    private void onChannelItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (lastPos != position) {
            lastPos = position;
            setRecentChannels(position);
            String url = channels.get(position).getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(
                    new SelectedChannel(
                            channels.get(position).getUrl(user),
                            position,
                            selectedCategory,
                            channels.get(position).getStream_icon(),
                            channels.get(position).getStream_id()));
            channelAdapter.notifyDataSetChanged();
            getShortEpg(user, "" + channels.get(position).getStream_id());
            setIconLogo(channels.get(position));
            isFullScreen = false;
            setFull();
            epgLayout.setVisibility(View.VISIBLE);
            fullContainer.setPadding(3, 3, 3, 3);
            numberInput.setText("");
        } else {
            numberInput.setText("");
            fullContainer.setPadding(0, 0, 0, 0);
            isFullScreen = true;
            setFull();
            epgLayout.setVisibility(View.GONE);
            transparentLayout.requestFocus();
        }
    }

    /**
     * In fullscreen only key-up events are handled; in windowed mode every other action, in
     * practice key-down, is handled. Exceptions are swallowed and the event falls through to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isFullScreen) {
                    // Up keys play the next channel and down keys the previous one, but only while
                    // the search overlay is hidden so the arrows can move through its list.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (searchResultList.getVisibility() == View.GONE) {
                            playNextChannel();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (searchResultList.getVisibility() == View.GONE) {
                            playPrevChannel();
                        }
                    } else if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_0:
                                numberInput.append("0");
                                break;

                            case KeyEvent.KEYCODE_1:
                                numberInput.append("1");
                                break;

                            case KeyEvent.KEYCODE_2:
                                numberInput.append("2");
                                break;

                            case KeyEvent.KEYCODE_3:
                                numberInput.append("3");
                                break;

                            case KeyEvent.KEYCODE_4:
                                numberInput.append("4");
                                break;

                            case KeyEvent.KEYCODE_5:
                                numberInput.append("5");
                                break;

                            case KeyEvent.KEYCODE_6:
                                numberInput.append("6");
                                break;

                            case KeyEvent.KEYCODE_7:
                                numberInput.append("7");
                                break;

                            case KeyEvent.KEYCODE_8:
                                numberInput.append("8");
                                break;

                            case KeyEvent.KEYCODE_9:
                                numberInput.append("9");
                                break;

                            default:
                                break;
                        }
                        // Returning false for digits skips the default dispatch, so the keys only
                        // build the number shown on screen.
                        return false;
                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && numberInput.getText().length() > 0) {
                        try {
                            // Typed numbers are 1-based: typing 1, 2 then Enter plays index 11 if
                            // the list has at least 12 channels. Out-of-range numbers are ignored.
                            // Input too long for an int, such as 99999999999, throws
                            // NumberFormatException, which is caught. The field is cleared in
                            // every case.
                            int number = Integer.valueOf(numberInput.getText().toString()) - 1;
                            if (number >= 0 && number <= channels.size() - 1) {
                                playChannelByPosition(number, false);
                            }
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        numberInput.setText("");
                        return false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (searchResultList.getVisibility() == View.VISIBLE) {
                            prevCategoryLive();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (searchResultList.getVisibility() == View.VISIBLE) {
                            nextCategoryLive();
                        }
                    }
                }
            } else {
                if (!isFullScreen) {
                    // Back is handled on key-down here, so in windowed mode the player is released
                    // and the screen finishes before onBackPressed would run.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        playerFragment.releasePlayer();
                        finish();
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up from the top row of either list moves focus to the refresh button,
                        // which is made focusable only at that moment.
                        if (categoryList.hasFocus() && categoryTopPos == 0) {
                            refreshButton.setFocusable(true);
                            refreshButton.requestFocus();
                            return true;
                        } else if (channelList.hasFocus() && channelTopPos == 0) {
                            refreshButton.setFocusable(true);
                            refreshButton.requestFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down from refresh makes it unfocusable again so normal DPAD travel skips
                        // it, and sends focus to the category list.
                        if (refreshButton.hasFocus()) {
                            refreshButton.setFocusable(false);
                            categoryList.requestFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left and right are consumed while refresh has focus, so focus cannot
                        // leave the button sideways.
                        if (channelList.hasFocus()) {
                            categoryList.requestFocus();
                            return true;
                        } else if (refreshButton.hasFocus()) {
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (categoryList.hasFocus()) {
                            channelList.requestFocus();
                            return true;
                        } else if (refreshButton.hasFocus()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds a new EPG adapter from the reply and shows it in the fullscreen banner list or the
     * windowed list, depending on the current mode. An empty reply hides both lists.
     */
    @Override
    public final void onShortEpgLoaded(ReplyEpg reply) {
        try {
            if (reply.getEpg_listings().size() > 0) {
                epgAdapter = new EpgAdapter(this, R.layout.row_epg_channel_1, reply.getEpg_listings());
                if (isFullScreen) {
                    epgChannelScreenList.setAdapter(epgAdapter);
                    epgChannelScreenList.setVisibility(View.VISIBLE);
                } else {
                    epgChannelList.setAdapter(epgAdapter);
                    epgChannelList.setVisibility(View.VISIBLE);
                }
            } else {
                epgChannelScreenList.setVisibility(View.GONE);
                epgChannelList.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts a type 1 LiveChannelRunnable 500 ms later on a fresh Handler, which then calls
     * requestChannelListFocus.
     */
    public void focusChannelInListView() {
        new Handler().postDelayed(new LiveChannelRunnable(this, 1), 500);
    }

    /**
     * When the count reaches 0, fetches the EPG for the row highlighted in channelList.
     * getSelectedItemPosition returns -1 when no row is highlighted, and then nothing is fetched.
     */
    private void tickStartCountdown() {
        if (startCountdown < 1) {
            if (channelList.getSelectedItemPosition() > -1)
                getShortEpg(user, "" + channels.get(channelList.getSelectedItemPosition()).getStream_id());
        } else {
            runNextTicker();
        }
    }

    /**
     * When the count reaches 0, fetches the EPG for the channel at lastPos.
     */
    private void nextTimerTick() {
        if (nextCountdown < 1) {
            getShortEpg(user, "" + channels.get(lastPos).getStream_id());
        } else {
            runNextTimeTicker();
        }
    }

    /**
     * postAtTime at uptimeMillis + 1000 gives the same one-second delay as postDelayed(1000). It
     * reposts the same tickerTask, so one removeCallbacks still cancels the chain.
     */
    private void runNextTicker() {
        startCountdown--;
        long start = SystemClock.uptimeMillis();
        long nextTimePoint = start + 1000;
        handler.postAtTime(tickerTask, nextTimePoint);
    }

    private void runNextTimeTicker() {
        nextCountdown--;
        long start = SystemClock.uptimeMillis();
        long nextTimePoint = start + 1000;
        handler.postAtTime(nextTimerTask, nextTimePoint);
    }

    /**
     * Plain String.compareTo, so the sort is case-sensitive: "Zed" sorts before "abc" because
     * uppercase letters have lower code points.
     */
    private static int compareChannelNames(Channel c1, Channel c2) {
        return c1.getName().compareTo(c2.getName());
    }

    /**
     * Fills channels for the open category and rebuilds both adapters. On a first load it restores
     * and plays the saved channel. A later load clears lastPos and refocuses the list, and the
     * current stream keeps playing.
     */
    public void getLiveChannels(Boolean isFirstTime) {
        SelectedChannel selectedChannel = preferenceHelper.getSharedPreferenceSelectedChannel();
        int pos = -1;
        try {
            if (isFirstTime) {
                // A saved channel counts only if its URL is non-empty. A null URL throws here,
                // which the catch turns into lastPos = -1.
                if (selectedChannel != null && selectedChannel.getUrl().length() > 0) {
                    pos = selectedChannel.getPosChannel();
                } else {
                    lastPos = -1;
                }
            } else {
                lastPos = -1;
            }
        } catch (Exception ex) {
            lastPos = -1;
        }

        // The special ids 3000, 2000 and 1000 are checked before the general per-category lookup.
        // Only the list for 2000 is sorted, in place, by name.
        if (categories.get(selectedCategory).getCategory_id() == 3000) {
            //fav
            channels = MasterMindsApp.getFavChannels();
        } else {
            if (categories.get(selectedCategory).getCategory_id() == 2000) {
                //all Channels
                channels = MasterMindsApp.getLiveChannels();
                Collections.sort(channels, LiveChannelNewActivity::compareChannelNames);
            } else if (categories.get(selectedCategory).getCategory_id() == 1000) {
                //Recent
                channels = MasterMindsApp.getRecentChannels();
            } else {
                channels = MasterMindsApp.getChannelsByCategory(categories.get(selectedCategory).getCategory_id());
            }
        }
        // The saved row is selected only when it was saved in this same category. For example, a
        // channel saved at row 5 of category 2 becomes lastPos 5 when category 2 opens first.
        if (selectedChannel != null && selectedCategory == selectedChannel.getPosCategoryLive() && pos != -1) {
            lastPos = pos;
            channelList.setSelection(pos);
        }

        channelAdapter = new ChannelAdapter(this, R.layout.row_channnel, channels);
        channelList.setAdapter(channelAdapter);
        searchAdapter.setChannelList(channels);
        searchResultList.setAdapter(searchAdapter);
        // With no playing row, focus goes to the top of the search list.
        if (lastPos == -1) {
            searchResultList.setSelection(0);
            searchResultList.requestFocus();
        }
        if (isFirstTime) {
            // With nothing saved and an empty list, nothing plays and lastPos stays -1.
            if (selectedChannel == null) {
                if (channels.size() > 0) {
                    lastPos = 0;
                    playChannelByPosition(0, isFirstTime);
                }
            } else {
                // Plays the saved URL directly, so the saved stream resumes even when its position
                // belongs to another category.
                playCurrentChannel(selectedChannel.getUrl(), selectedChannel.getStream_id(), selectedChannel.getLogo());
            }
        } else {
            focusChannelInListView();
            try {
                if (lastPos != -1) {
                    playChannelByPosition(lastPos, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onSearch(View view) {
        showSearchDlg();
    }

    /**
     * Opens the search dialog over the current list. The chosen channel is located by exact name,
     * and the first match wins. A name not in channels falls back to position 0, so row 0 is
     * played or toggled.
     */
    public void showSearchDlg() {
        new SearchDlg(this, channels, new SearchDlg.DialogSearchListener() {
            @Override
            public void OnSearchClick(Dialog dialog, Channel channel) {
                int position = 0;
                for (int i = 0; i < channels.size(); i++) {
                    if (channel.getName().equals(channels.get(i).getName())) {
                        position = i;
                        break;
                    }
                }
                playChannelByPosition(position, true);
            }

            @Override
            public void OnSearchFavClick(Dialog dialog, Channel channel) {
                int position = 0;
                for (int i = 0; i < channels.size(); i++) {
                    if (channel.getName().equals(channels.get(i).getName())) {
                        position = i;
                        break;
                    }
                }
                setFavoris(position);
            }
        }).show();
    }


    /**
     * Works on the filtered results, because the clicked position refers to that list. lastPos
     * becomes the channel's index in the full list via indexOf. The screen stays in fullscreen
     * with the overlay closed.
     */
    private void onSearchResultClick(AdapterView<?> adapterView, View view, int position, long id) {
        view.setSelected(true);
        List<Channel> results = searchAdapter.getFilteredData();
        if (results != null) {
            searchResultList.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
            categoriesLayout.setVisibility(View.GONE);
            lastPos = channels.indexOf(results.get(position));
            channelAdapter.notifyDataSetChanged();
            String url = results.get(position).getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(results.get(position).getUrl(user), lastPos, selectedCategory, results.get(position).getStream_icon(), results.get(position).getStream_id()));
            getShortEpg(user, "" + results.get(position).getStream_id());
            setIconLogo(results.get(position));
            fullContainer.setPadding(0, 0, 0, 0);
            numberInput.setText("");
            transparentLayout.requestFocus();
        }
    }


    /**
     * Case-insensitive substring match on the name, using the default locale: "one" matches "BBC
     * One". An empty or null key shows the whole list.
     */
    private void searchChannels(String key) {
        if (key != null && !key.isEmpty()) {
            filteredChannels = new ArrayList<>();
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel.getName().toLowerCase().contains(key.toLowerCase())) {
                    filteredChannels.add(channel);
                }
            }
        } else {
            filteredChannels = channels;
        }
        searchAdapter.setChannelList(filteredChannels);
    }

    /**
     * Windowed mode releases the player and finishes. In fullscreen, a first back closes the
     * search overlay and a second returns to the windowed layout with focus back on the playing
     * row.
     */
    @Override
    public void onBackPressed() {
        if (!isFullScreen) {
            playerFragment.releasePlayer();
            finish();
        } else {
            if (searchResultList.getVisibility() == View.VISIBLE) {
                searchResultList.setVisibility(View.GONE);
                searchEdit.setVisibility(View.GONE);
                categoriesLayout.setVisibility(View.GONE);
            } else {
                numberInput.setText("");
                epgLayout.setVisibility(View.VISIBLE);
                focusChannelInListView();
                isFullScreen = false;
                setFull();
                channelAdapter.notifyDataSetChanged();
                fullContainer.setPadding(3, 3, 3, 3);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden header, lists and buttons keep their layout
     * space while in fullscreen.
     */
    private void setFull() {
        if (isFullScreen) {
            headerLayout.setVisibility(View.INVISIBLE);
            categoryList.setVisibility(View.INVISIBLE);
            channelList.setVisibility(View.INVISIBLE);
            buttonsLayout.setVisibility(View.INVISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.VISIBLE);
            channelList.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
        if (isFullScreen) {
            Utils.FullScreenCall(this);
        } else {
            Utils.SmallScreen(this);
        }
    }

    /**
     * Replaces whatever is in frameLayout with the given fragment in one committed transaction.
     */
    private void loadFragment(Fragment fragment) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Releases the player before the catch-up screen opens.
     */
    public void onCatchup(View view) {
        playerFragment.releasePlayer();
        startActivity(new Intent(this, CatchupCategoryActivity.class));
    }

    /**
     * Plays a URL and fetches its EPG at once. It leaves lastPos, the saved channel and the
     * countdowns untouched, and any failure is only printed.
     */
    public void playCurrentChannel(String url, int streamId, String logo) {
        try {
            playerFragment.play(url);
            getShortEpg(user, "" + streamId);
            try {
                Picasso.get().
                        load(logo).
                        error(R.drawable.icon_picture).into(iconLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared play sequence: set lastPos, play, save the SelectedChannel, refresh the row states,
     * restart the EPG countdown and set the logo. The banner is skipped when isFirstTime is true,
     * as on resume or the first load.
     */
    public void playChannelByPosition(int feedPos, boolean isFirstTime) {
        try {
            lastPos = feedPos;
            String url = channels.get(lastPos).getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channels.get(lastPos).getUrl(user), lastPos, selectedCategory, channels.get(lastPos).getStream_icon(), channels.get(lastPos).getStream_id()));
            channelAdapter.notifyDataSetChanged();
            handler.removeCallbacks(nextTimerTask);
            nextTimer();
            setIconLogo(channels.get(lastPos));
            if (!isFirstTime)
                 showBannerFooterScreenDelay(channels.get(lastPos));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playNextChannel() {
        try {
            // Wraps to the first channel. With 10 channels, lastPos 9 goes to 0, and -1 also goes
            // to 0.
            lastPos = lastPos < channels.size() - 1 ? lastPos + 1 : 0;
            String url = channels.get(lastPos).getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channels.get(lastPos).getUrl(user), lastPos, selectedCategory, channels.get(lastPos).getStream_icon(), channels.get(lastPos).getStream_id()));
            channelAdapter.notifyDataSetChanged();
            handler.removeCallbacks(nextTimerTask);
            nextTimer();
            setIconLogo(channels.get(lastPos));
            showBannerFooterScreenDelay(channels.get(lastPos));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playPrevChannel() {
        try {
            // Wraps to the last channel. With 10 channels, lastPos 0 goes to 9, and -1 also goes
            // to 9. An empty list yields -1, whose lookup throws and is caught.
            lastPos = lastPos > 0 ? lastPos - 1 : channels.size() - 1;
            String url = channels.get(lastPos).getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channels.get(lastPos).getUrl(user), lastPos, selectedCategory, channels.get(lastPos).getStream_icon(), channels.get(lastPos).getStream_id()));
            channelAdapter.notifyDataSetChanged();
            handler.removeCallbacks(nextTimerTask);
            nextTimer();
            setIconLogo(channels.get(lastPos));
            showBannerFooterScreenDelay(channels.get(lastPos));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps one category back and stops at index 0, with the same PIN handling as
     * nextCategoryLive.
     */
    public void prevCategoryLive() {
        try {
            if (selectedCategory > 0) {
                selectedCategory--;
                categoriesText.setText(categories.get(selectedCategory).getCategory_name());
                if (pinProtectedCategoryIds.contains(categories.get(selectedCategory).getCategory_id())) {
                    showAlertPinCodeAuthentication(selectedCategory);
                } else {
                    categoryAdapter.notifyDataSetChanged();
                    currentCategoryLive();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips the favorite flag by stream id and shows a matching toast. It then saves the full list
     * of favorite names from MasterMindsApp so the set survives a restart.
     */
    public void setFavoris(int position) {
        if (!channels.get(position).isIs_favorite()) {
            MasterMindsApp.setChannelFavorite(channels.get(position).getStream_id(), true);
            Toasty.success(LiveChannelNewActivity.this, channels.get(position).getName() + getString(R.string.is_added_to_fav), Toasty.LENGTH_SHORT, true).show();
        } else {
            MasterMindsApp.setChannelFavorite(channels.get(position).getStream_id(), false);
            Toasty.info(LiveChannelNewActivity.this, channels.get(position).getName() + getString(R.string.is_removed_from_fav), Toasty.LENGTH_SHORT, true).show();
        }
        preferenceHelper.setSharedPreferenceLiveFavorite(MasterMindsApp.getFavChannelNames());
        channelAdapter.notifyDataSetChanged();

    }

    public void setRecentChannels(int position) {
            MasterMindsApp.setChannelSelected(channels.get(position).getStream_id(), true);
    }

    /**
     * Opens the record dialog with the file name set to the channel name. The duration field is
     * read as minutes by onRecordSaveClick.
     */
    public void setRecord(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_record, null);
        builder.setView(view);


        View linAlertCodePin = view.findViewById(R.id.linAlertCodePin);
        fileNameInput = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCodePin, view, R.id.edtFileName);
        fileNameInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        durationInput = view.findViewById(R.id.edtTime);
        durationInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        cancelButton = view.findViewById(R.id.btnCancel);

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> onRecordSaveClick(position, v));
        cancelButton.setOnClickListener(this::dismissRecordDialog);
        dialog = builder.create();
        dialog.setCancelable(false);
        fileNameInput.setText(channels.get(position).getName());
        dialog.show();

    }

    private void onRecordSaveClick(int position, View v) {
        // Both fields must be filled. The duration must also parse as an int, or Integer.valueOf
        // throws.
        if (TextUtils.isEmpty(fileNameInput.getText())) {
            Toasty.warning(LiveChannelNewActivity.this, getString(R.string.enter_file_name)).show();
        } else if (TextUtils.isEmpty(durationInput.getText())) {
            Toasty.error(LiveChannelNewActivity.this, getString(R.string.error_duration)).show();

        } else {
            Toasty.success(LiveChannelNewActivity.this, getString(R.string.record_started)).show();



            String url = channels.get(position).getUrl(user);
            // The recording is a plain download of the live URL into the app root folder, with .ts
            // appended to the name.
            String name  = fileNameInput.getText().toString() + ".ts";
            String dirPath = Utils.getRootDirPath(this);
            // Minutes to milliseconds: "15" gives 15 * 60 * 1000 = 900000 ms before the download
            // is paused.
            int time = Integer.valueOf(durationInput.getText().toString()) * 60 * 1000;
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setReadTimeout(SOCKET_TIMEOUT)
                    .setConnectTimeout(SOCKET_TIMEOUT)
                    .build();
            // Initialises the downloader on every recording, with the 30-second read and connect
            // timeouts.
            PRDownloader.initialize(getApplicationContext(), config);


            int downloadId = PRDownloader
                    .download(url, dirPath, name)
                    .build()
                    .setOnStartOrResumeListener(LiveChannelNewActivity::noOpRecordInit)
                    .setOnPauseListener(() -> finishRecordFile(dirPath, name))
                    .setOnCancelListener(LiveChannelNewActivity::noOpRecordAction)
                    .setOnProgressListener(LiveChannelNewActivity::onRecordProgress)
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Completion happens only when the stream itself ends. The code
                            // expects the data under name + ".temp" and renames it to the final
                            // name, as the pause path does.
                            File tempFile = new File(dirPath, name + ".temp");
                            File finalFile = new File(dirPath, name);
                            tempFile.renameTo(finalFile);
                            if (preferenceHelper.getSharedPreferenceStorageOption() == STORAGE_FTP) {
                                uploadRecordedFile(finalFile, name);
                            }else {
                                Toasty.info(LiveChannelNewActivity.this, getString(R.string.record_finish)).show();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            Toasty.error(LiveChannelNewActivity.this, getString(R.string.record_error)).show();
                        }
                    });
            // stops the recording once the chosen duration has elapsed
            new Handler().postDelayed(() -> PRDownloader.pause(downloadId), time);
            // Closes the dialog right away; the recording continues in the background until paused
            // or finished.
            dialog.dismiss();
        }

    }


    private static void onRecordProgress(Progress progress) {
    }


    private static void noOpRecordAction() {
    }

    private static void noOpRecordInit() {
    }

    /**
     * Returning false leaves the touch unconsumed, so the list scrolls as usual.
     */
    private static boolean onFooterTouch(View v, MotionEvent event) {
        return false;
    }

    private void dismissRecordDialog(View v) {
        dialog.dismiss();
    }


    /**
     * Empty input shows a warning and a wrong code an error, and the dialog stays open in both
     * cases. A match, ignoring case, closes it, applies the target category and schedules the
     * reload.
     */
    private void onPinSaveClick(int selectedCat, View v) {
        if (TextUtils.isEmpty(pinEdit.getText())) {
            Toasty.warning(LiveChannelNewActivity.this, getString(R.string.enter_code)).show();
        } else if (!pinCode.equalsIgnoreCase(pinEdit.getText().toString())) {
            Toasty.error(LiveChannelNewActivity.this, getString(R.string.error_code)).show();
        } else {
            dialog.dismiss();
            selectedCategory = selectedCat;
            categoryAdapter.notifyDataSetChanged();
            currentCategoryLive();
        }
    }

    private void dismissPinDialog(View v) {

        dialog.dismiss();
    }


    /**
     * Runs when the timed pause stops the download. It renames the .temp file to the final name,
     * then uploads or only announces the finish, depending on the storage option.
     */
    private void finishRecordFile(String dirPath, String name) {
        File tempFile = new File(dirPath, name + ".temp");
        File finalFile = new File(dirPath, name);
        tempFile.renameTo(finalFile);
        if (preferenceHelper.getSharedPreferenceStorageOption() == STORAGE_FTP) {
            uploadRecordedFile(finalFile, name);
        } else {
            Toasty.info(LiveChannelNewActivity.this, getString(R.string.record_finish)).show();
        }
    }

    /**
     * Runs the blocking upload on the io scheduler and receives the result on the main thread. The
     * subscription is kept so the lifecycle callbacks can dispose it.
     */
    private void uploadRecordedFile(File finalFile, String name) {
        uploadSubscription = Observable
                .fromCallable(() -> uploadRecording(finalFile, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(finished -> onUploadFinished(finalFile, finished));
    }

    private Boolean uploadRecording(File file, String name) throws Exception {
        return uploadToFtp(file, name);
    }


    /**
     * The local file is deleted only after the upload reports success. A false result shows
     * nothing and leaves the recording in place.
     */
    private void onUploadFinished(File finalFile, Boolean finished) {
        if (finished) {
            Log.e("record_finish", "finish");
            Toasty.info(LiveChannelNewActivity.this, getString(R.string.record_finish)).show();
            deleteFile(finalFile);
        }
    }

    /**
     * Loads the channel logo into the header icon, with a placeholder drawable if loading fails.
     */
    public void setIconLogo(Channel channel) {
        try {
            Picasso.get().
                    load(channel.getStream_icon()).
                    error(R.drawable.icon_picture).into(iconLogo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up all views and wires the category arrows and the refresh button. The refresh button
     * starts unfocusable and only DPAD_UP from a top row makes it focusable.
     */
    public void bindView() {
        fullContainer = findViewById(R.id.fullContainer);
        numberInput = findViewById(R.id.edtNumber);
        iconLogo = findViewById(R.id.iconLogo);
        epgChannelList = findViewById(R.id.rvEpgChannel);
        epgChannelScreenList = findViewById(R.id.rvEpgChannelScreen);
        epgScreenLayout = findViewById(R.id.linEpgChannelScreen);
        titleChannelScreen = findViewById(R.id.txtTitleChannelScreen);
        titleBouquetScreen = findViewById(R.id.txtTitleBouquetScreen);
        logoScreenImage = findViewById(R.id.imgLogoScreen);
        transparentLayout = findViewById(R.id.linearTransp);
        headerLayout = findViewById(R.id.linHeader);
        categoryList = findViewById(R.id.category_list);
        channelList = findViewById(R.id.rvChannel);
        LinearLayout videoLayout = findViewById(R.id.linVideo);
        buttonsLayout = findViewById(R.id.linButtons);
        epgLayout = findViewById(R.id.linEpg);
        categoriesLayout = findViewById(R.id.ll_categories_view);
        categoryBackButton = findViewById(R.id.btn_category_back);
        AppCompatImageView categoryForwardButton = findViewById(R.id.btn_category_fwd);
        categoryForwardButton.setOnClickListener(this::onCategoryForwardClick);
        categoryBackButton.setOnClickListener(this::onCategoryBackClick);
        categoriesText = findViewById(R.id.tv_categories_view);
        searchEdit = findViewById(R.id.et_search);
        searchResultList = findViewById(R.id.lv_ch);
        searchAdapter = new SearchableAdapter(this, new ArrayList<>());
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this::onRefreshClick);
        refreshButton.setFocusable(false);
    }


    /**
     * Only records the radio index; nothing happens until OK is pressed.
     */
    private void onScreenCountSelected(DialogInterface dialog, int which) {
        screenCountChoice = which;
    }

    /**
     * Releases the player before MultiActivity starts. The screen count comes from the last
     * recorded choice, for example choice 3 gives num_screen 6. A choice outside 0 to 3 starts the
     * activity without the extra.
     */
    private void onScreenCountConfirm(Intent intent, DialogInterface dialog, int which) {
        dialog.dismiss();
        playerFragment.releasePlayer();
        switch (screenCountChoice) {
            case 0:
                intent.putExtra("num_screen", 2);
                break;
            case 1:
                intent.putExtra("num_screen", 3);
                break;
            case 2:
                intent.putExtra("num_screen", 4);
                break;
            case 3:
                intent.putExtra("num_screen", 6);
                break;
        }
        startActivity(intent);
    }

    /**
     * The single-choice dialog opens with the first option checked. OK passes the prepared intent
     * to onScreenCountConfirm, and Cancel only closes the dialog.
     */
    public void onMultiscreen(View view) {
        Intent intent = new Intent(LiveChannelNewActivity.this, MultiActivity.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(LiveChannelNewActivity.this, R.style.MaterialThemeDialog);
        builder.setTitle(getString(R.string.screen_count));
        String[] options = {
                getString(R.string.dual_screen),
                getString(R.string.triple_screen),
                getString(R.string.four_screen),
                getString(R.string.six_screen)
        };
        builder.setSingleChoiceItems(options, 0, this::onScreenCountSelected);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> onScreenCountConfirm(intent, dialogInterface, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

}
