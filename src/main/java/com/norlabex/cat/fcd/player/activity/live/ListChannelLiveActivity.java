/*
 * Runs the live-TV screen: a channel list for one category beside an embedded player fragment.
 * Around it sit an EPG panel, a full-screen mode with a timed info banner, remote-key zapping and
 * number entry, a search overlay, PIN-gated categories, favourite and recent lists, hand-off to
 * external players, and timed stream recording with optional FTP upload. Channel lists come from
 * MasterMindsApp per category. selectedCategory indexes categories and lastPos indexes the current
 * channelList, and most actions read or change both. playVideo starts a list channel, or routes it
 * to the PIN dialog, and saves the choice as a SelectedChannel in preferences, which
 * getLiveChannels reads back to restore playback. One shared Handler drives the banner auto-hide
 * and the one-second EPG fetch countdowns, while switching between list and full-screen layouts is
 * done by toggling visibility and setting the video area's weight to 6 or 10.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.LiveEpgActivity;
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
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Overrides the superclass hook onEpgLoaded to show EPG listings; getShortEpg is inherited from
 * BaseActivity.
 */
public class ListChannelLiveActivity  extends BaseActivity {

    /**
     * Passed to Channel.getUrl and getShortEpg to build stream URLs and EPG requests; replaced
     * from preferences in onCreate.
     */
    public User user = new User();
    /**
     * Collects digits typed on a remote while the list is hidden; ENTER turns them into a 1-based
     * channel number, and most layout changes clear it.
     */
    public TextView numberEditText;
    /**
     * Tints the PIN and record dialogs; falls back to a fixed value in onCreate when no
     * Configuration is stored.
     */
    public String backgroundColor = "";

    /**
     * Built in onEpgLoaded from the latest EPG reply and reused by the full-screen banner, so the
     * banner shows whatever EPG was last loaded.
     */
    public EpgAdapter epgAdapter;
    public ListView epgListView;
    public ListView epgScreenListView;

    public ImageView logoImage;
    public ImageView screenLogoImage;

    public TextView titleChannelScreen;
    public TextView titleBouquetScreen;

    public List<LiveCategory> categories = new ArrayList<>();
    public EditText searchEditText;
    public SearchableAdapter searchAdapter;
    public ListView searchListView;
    public LinearLayout epgScreenLayout;
    public LinearLayout transparentLayout;
    public LinearLayout headerLayout;
    public LinearLayout channelLayout;
    public LinearLayout videoLayout;
    public LinearLayout epgLayout;
    public TextView categoryTitleText;
    public ChannelAdapter channelAdapter;
    public ListView channelListView ;
    public AlertDialog alertDialog;
    public EditText pinEditText;
    public String pinCode = "";
    public Button cancelButton;
    public List<Channel> channelList = new ArrayList<>();
    public List<Channel> filteredChannels = new ArrayList<>();
    /**
     * Category ids (not list indexes) whose channels need the PIN before playVideo will play them.
     */
    public List<Integer> pinProtectedCategoryIds = new ArrayList<>();
    public SharedPreferenceHelper preferenceHelper;
    /**
     * Handle of the latest FTP upload; disposed in onPause, onStop and onDestroy so a finished
     * upload does not call back into a stopped activity.
     */
    private Disposable uploadSubscription;
    public LinearLayout fullContainer;
    /**
     * A single player instance, attached once in onCreate and shared by every playback path.
     */
    public final ExtendExoplayerFragment playerFragment = new ExtendExoplayerFragment();
    /**
     * Index into channelList of the channel last started, or -1 when none; zapping wraps it and
     * the adapter and resume logic read it.
     */
    public int lastPos = -1;

    /**
     * Index into categories, not a category id; it is clamped between 0 and categories.size() - 1
     * by the prev/next methods.
     */
    public int selectedCategory = -1;
    public ImageView categoryLeftButton;
    public ImageView categoryRightButton;
    public TextView fileNameText;
    public TextView durationText;
    public LinearLayout categoriesLayout;
    public AppCompatImageView categoryBackButton;
    public TextView categoriesViewText;

    /**
     * Milliseconds the full-screen banner stays up after its last showing.
     */
    public int DELAY_SHOW_FOOTER = 6000;
    /**
     * Milliseconds between a category switch and loading that category's channels.
     */
    public int DELAY_CHANGE_CHANNEL = 1000;
    /**
     * Countdown for the highlighted-row EPG fetch; set to 1, so the fetch happens one tick (1 s)
     * after the last key press.
     */
    public int tickerCount;
    /**
     * Countdown for the playing-channel EPG fetch, working like tickerCount.
     */
    public int epgTickCount;

    /**
     * Created with the activity on the main thread, so every task posted here runs on the UI
     * thread; removeCallbacks only affects tasks posted through this instance.
     */
    public final Handler handler = new Handler();
    public Runnable tickerTask;
    public Runnable epgTimeTask;
    public Runnable bannerHideTask;

    /**
     * May come back null from preferences; onCreate checks it before use.
     */
    public Configuration configuration = new Configuration();
    /**
     * Read once from the "is_full" extra and reset to false right after choosing the start layout.
     */
    public boolean fullScreenMode = false;
    /**
     * Lets onResume skip the first call, because onCreate has already started playback.
     */
    public boolean firstResume = true;

    /**
     * Must run after setContentView; the search adapter starts empty and gets its list in
     * getLiveChannels.
     */
    public void bindView(){
        fullContainer = findViewById(R.id.fullContainer);
        numberEditText = findViewById(R.id.edtNumber);
        logoImage = findViewById(R.id.iconLogo);
        epgListView = findViewById(R.id.rvEpgChannel);
        epgScreenListView = findViewById(R.id.rvEpgChannelScreen);
        epgScreenLayout = findViewById(R.id.linEpgChannelScreen);
        titleChannelScreen = findViewById(R.id.txtTitleChannelScreen);
        titleBouquetScreen = findViewById(R.id.txtTitleBouquetScreen);
        screenLogoImage = findViewById(R.id.imgLogoScreen);
        transparentLayout = findViewById(R.id.linearTransp);
        headerLayout = findViewById(R.id.linHeader);
        channelLayout = findViewById(R.id.linChannel);
        channelListView = findViewById(R.id.rvChannel);
        videoLayout = findViewById(R.id.linVideo);
        epgLayout = findViewById(R.id.linEpg);
        epgLayout.setOnClickListener(view -> {
            openEpgScreen(view);
        });
        categoryTitleText = findViewById(R.id.txtTitleCactegory);
        LinearLayout categoryLayout = findViewById(R.id.linCategory);
        categoryLeftButton = findViewById(R.id.btnCategoryLeft);
        categoryRightButton = findViewById(R.id.btnCategoryRight);
        categoriesLayout = findViewById(R.id.ll_categories_view);
        categoryBackButton = findViewById(R.id.btn_category_back);
        AppCompatImageView categoryFwdButton = findViewById(R.id.btn_category_fwd);
        categoryFwdButton.setOnClickListener(view -> onNextCategoryBannerClick(view));
        categoryBackButton.setOnClickListener(view -> onPrevCategoryBannerClick(view));
        categoriesViewText = findViewById(R.id.tv_categories_view);
        searchEditText = findViewById(R.id.et_search);
        searchListView = findViewById(R.id.lv_ch);
        searchAdapter = new SearchableAdapter(this, new ArrayList<>());
    }

    /**
     * Hands the current category and channel indexes to the EPG screen so it can open at the same
     * place.
     */
    private void openEpgScreen(View view) {
        Intent intent = new Intent(this, LiveEpgActivity.class);
        intent.putExtra("category_pos", selectedCategory);
        intent.putExtra("channel_pos", lastPos);
        startActivity(intent);
    }

    private void onNextCategoryBannerClick(View view) {
        nextCategoryLive();
    }

    private void onPrevCategoryBannerClick(View view) {
        prevCategoryLive();
    }

    /**
     * Sets full-screen and keep-screen-on flags, loads user, configuration and PIN categories,
     * then attaches the player and loads the category from the "category_pos" extra (default 0).
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags
        getWindow ().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_list_channel_live);

        // Set keep-screen-on on the window attributes as well
        int flags = getWindow().getAttributes().flags;
        getWindow().getAttributes().flags = flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(getWindow().getAttributes());
        bindView();
        preferenceHelper = new SharedPreferenceHelper(this);
        user = preferenceHelper.getSharedPreferenceUser();

        configuration = preferenceHelper.getConfiguration();
        if (configuration != null){
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
            backgroundColor = configuration.getBackgroundColor();
        } else {
            backgroundColor = "#440000";
        }

        pinProtectedCategoryIds = preferenceHelper.getSharedPreferenceLiveXXX();
        selectedCategory = getIntent().getIntExtra("category_pos", 0);
        fullScreenMode = getIntent().getBooleanExtra("is_full", false);
        categories = MasterMindsApp.getLiveCategories();
        // With no categories nothing below runs: no player fragment is attached and no list
        // listeners are set.
        if (categories.size() == 0) return;

        categoryTitleText.setText(categories.get(selectedCategory).getCategory_name());
        categoriesViewText.setText(categories.get(selectedCategory).getCategory_name());
        // Attaches the player fragment before getLiveChannels asks it to play.
        loadFragment(playerFragment);
        // The "is_full" start hides the list, header and EPG panels and gives the video weight 10
        // with no padding, the same layout a click on the video area produces.
        if (fullScreenMode){
            fullScreenMode = false;
            getLiveChannels(Boolean.TRUE);
            channelLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.GONE);
            setLayoutWeight(videoLayout,10);
            fullContainer.setPadding(0,0,0,0);
            numberEditText.setText("");
            transparentLayout.requestFocus();
            Utils.FullScreenCall(this);
        } else {
            getLiveChannels(Boolean.TRUE);
            channelListView.setItemsCanFocus(true);
            channelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            Utils.SmallScreen(this);
        }
        searchListView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        categoriesLayout.setVisibility(View.GONE);

        channelListView.setOnItemClickListener((adapterView, view, pos, id) -> onChannelClick(adapterView, view, pos, id));

        // Marks the highlighted row's name selected, so a long name scrolls, outside full-screen.
        channelListView.setOnItemSelectedListener(new ChannelSelectionListener(this));
        channelListView.setOnItemLongClickListener((adapterView, view, i, l) -> onChannelLongClick(adapterView, view, i, l));

        searchListView.setOnItemClickListener((adapterView, view, i, l) -> onChannelItemClick(adapterView, view, i, l));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        transparentLayout.setOnClickListener(view -> onVideoAreaClick(view));

        transparentLayout.setOnLongClickListener(view -> onSearchFocusClick(view));

        categoryLeftButton.setOnClickListener(view -> onPrevCategoryButtonClick(view));

        categoryTitleText.setOnClickListener(view -> onCloseClick(view));

        categoryRightButton.setOnClickListener(view -> onNextCategoryButtonClick(view));

        // Kept as a single instance so showBannerFooterScreenDelay can remove a pending hide
        // before reposting it.
        bannerHideTask = this::hideEpgScreen;

    }

    private void onNextCategoryButtonClick(View view) {
        nextCategoryLive();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onPrevCategoryButtonClick(View view) {
        prevCategoryLive();
    }

    /**
     * Opens the search overlay on a long press only in full-screen (list hidden); returning true
     * consumes the long press in every case.
     */
    private boolean onSearchFocusClick(View view) {
        if (channelLayout.getVisibility() == View.GONE){
            epgScreenLayout.setVisibility(View.GONE);
            epgScreenListView.setVisibility(View.GONE);
            numberEditText.setText("");
            searchListView.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.VISIBLE);
            searchListView.setFocusable(true);
            searchListView.requestFocus();
        }
        return true;
    }

    /**
     * Three states: list visible goes full-screen; banner visible goes back to the list layout
     * (weight 6, padding 3); otherwise it closes search and shows the banner for the playing
     * channel.
     */
    private void onVideoAreaClick(View view) {
        if (channelLayout.getVisibility() == View.VISIBLE ) {
            channelLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.GONE);
            setLayoutWeight(videoLayout, 10);
            fullContainer.setPadding(0,0,0,0);
            numberEditText.setText("");
            Utils.FullScreenCall(this);
        } else if (epgScreenLayout.getVisibility() == View.VISIBLE){
            epgScreenLayout.setVisibility(View.GONE);
            epgScreenListView.setVisibility(View.GONE);
            numberEditText.setText("");
            channelLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            epgLayout.setVisibility(View.VISIBLE);
            focusChannelInListView();
            setLayoutWeight(videoLayout,6);
            fullContainer.setPadding(3,3,3,3);
            searchListView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE );
            categoriesLayout.setVisibility(View.GONE);
            Utils.SmallScreen(this);
        }  else {
            searchListView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE );
            categoriesLayout.setVisibility(View.GONE);
            numberEditText.setText("");
            // Guards against lastPos being -1 or past the end of a reloaded list; with no valid
            // channel it only reveals the banner area.
            if (lastPos != -1 && lastPos < channelList.size()) {
                showBannerFooterScreenDelay(channelList.get(lastPos));
            } else {
                epgScreenLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores focus and selection to lastPos in whichever list is showing; any failure is only
     * logged.
     */
    private void focusChannelListDelayed() {
        try {
            if (lastPos != -1) {
                if(channelListView.getVisibility() == View.VISIBLE){
                    channelListView.requestFocus();
                    channelListView.setSelection(lastPos);
                } else {
                    searchListView.requestFocus();
                    searchListView.setSelection(lastPos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deferred by 500 ms on a fresh Handler, so it cannot be cancelled through the shared handler.
     */
    public void focusChannelInListView() {
        new Handler().postDelayed(this::focusChannelListDelayed, 500L);
    }

    /**
     * i is a position in the search adapter's filtered data; lastPos takes the channel's index in
     * channelList, which zapping, the highlighted row and the replay on return index.
     */
    private void onChannelItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        view.setSelected(true);
        List<Channel> channels = searchAdapter.getFilteredData();
        if (channels != null) {
            searchListView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE );
            categoriesLayout.setVisibility(View.GONE);
            // indexOf returns -1 when the picked channel is not in channelList, leaving lastPos
            // unset while the channel still plays.
            lastPos = channelList.indexOf(channels.get(i));
            channelAdapter.notifyDataSetChanged();
            playVideo(channels.get(i));
            getShortEpg(user, channels.get(i).getStream_id() + "");
            setIconLogo(channels.get(i));
            setLayoutWeight(videoLayout,10);
            fullContainer.setPadding(0,0,0,0);
            numberEditText.setText("");
        }
    }

    /**
     * Builds the options menu for the pressed row; the array order must match the case numbers in
     * onOptionSelected.
     */
    private boolean onChannelLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            int pos = i;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.choose_option));
            String fav;
            if (channelList.get(i).isIs_favorite()){
                fav = this.getString(R.string.remove_from_fav);
            } else {
                fav = this.getString(R.string.add_to_favorite);
            }

            String[] options;
            // Only category index 0 gets the sixth option (index 5), which removes the channel
            // from the recent list.
            if (selectedCategory== 0){
                options = new String[]{fav, this.getString(R.string.search),
                        this.getString(R.string.start_record),
                        this.getString(R.string.mx_player),
                        this.getString(R.string.vlc_player),
                        this.getString(R.string.remove_recently)};
            } else {
                options = new String[]{fav, this.getString(R.string.search),
                        this.getString(R.string.start_record),
                        this.getString(R.string.mx_player),
                        this.getString(R.string.vlc_player)};
            }
            builder.setItems(options, (dialog, which) -> onOptionSelected(pos, dialog, which));
            builder.show();
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * which is the index into the options array built in onChannelLongClick; the dialog is
     * dismissed after every choice.
     */
    private void onOptionSelected(int pos, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                setFavoris(pos);
                break;
            case 1:
                showSearchDlg();
                break;
            case 2:
                // Asks for storage write permission first; the listener receives the channel
                // position for the recording.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new RecordPermissionListener(this, pos)).check();

                break;
            case 3:
                // Releases the embedded player before launching an external app, so only the
                // external app plays the stream.
                playerFragment.releasePlayer();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    intent.setData(Uri.parse(channelList.get(pos).getUrl(user)));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    startActivity(intent);
                }
                break;
            case 4:
                // Same hand-off as case 3, but it also sets a video MIME type on the intent.
                playerFragment.releasePlayer();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    intent.setDataAndType(Uri.parse(channelList.get(pos).getUrl(user)), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                    startActivity(intent);
                }
                break;
            case 5:
                removeFromRecently(pos);
                break;
        }
        dialog.dismiss();
    }

    /**
     * The first click on a different row plays it and keeps the list layout; a click on the row
     * already playing switches to full-screen instead.
     */
    private void onChannelClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (lastPos != i) {
            lastPos = i;
            // Marks the channel as recently watched before it plays.
            setRecentChannels(i);
            playVideo(channelList.get(i));

            channelAdapter.notifyDataSetChanged();
            getShortEpg(user, channelList.get(i).getStream_id() + "");
            setLayoutWeight(videoLayout, 6);
            fullContainer.setPadding(3,3,3,3);
            numberEditText.setText("");
            Utils.SmallScreen(this );
        } else {
            numberEditText.setText("");
            fullContainer.setPadding(0,0,0,0);
            setLayoutWeight(videoLayout, 10);
            channelLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.GONE);
            Utils.FullScreenCall(this );
        }
    }

    /**
     * Clears the recent flag, then reloads the recent list and gives it to the adapter, so the row
     * disappears at once.
     */
    private void removeFromRecently(int pos) {
        MasterMindsApp.setChannelSelected(channelList.get(pos).getStream_id(), false);
        channelList = MasterMindsApp.getRecentChannels();
        channelAdapter.setChannelList(channelList);
    }

    /**
     * Returns false so touches on the banner's EPG list still reach the list for scrolling.
     */
    private static boolean onBannerTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Tries a plain delete, then the canonical path, then the app-private file of the same name;
     * every exception is ignored.
     */
    private void deleteFile(File file) {
        try {
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only key-up events drive zapping and number entry, and only while the channel list is
     * hidden. With the list visible, up and down restart the EPG ticker for the highlighted row,
     * and key-down handles LEFT and BACK.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (channelLayout.getVisibility() != View.VISIBLE) {
                    // In full-screen, up means the next channel and down the previous one, unless
                    // the search overlay is open and needs the keys to move through its list.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (searchListView.getVisibility() == View.GONE) {
                            playNextChannel();
                        }

                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (searchListView.getVisibility() == View.GONE) {
                            playPrevChannel();
                        }

                    } else if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {

                        // Each digit is appended as text; returning false skips
                        // super.dispatchKeyEvent for these keys.
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_0:
                                numberEditText.append("0");
                                break;
                            case KeyEvent.KEYCODE_1:
                                numberEditText.append("1");
                                break;
                            case KeyEvent.KEYCODE_2:
                                numberEditText.append("2");
                                break;
                            case KeyEvent.KEYCODE_3:
                                numberEditText.append("3");
                                break;
                            case KeyEvent.KEYCODE_4:
                                numberEditText.append("4");
                                break;
                            case KeyEvent.KEYCODE_5:
                                numberEditText.append("5");
                                break;
                            case KeyEvent.KEYCODE_6:
                                numberEditText.append("6");
                                break;
                            case KeyEvent.KEYCODE_7:
                                numberEditText.append("7");
                                break;
                            case KeyEvent.KEYCODE_8:
                                numberEditText.append("8");
                                break;
                            case KeyEvent.KEYCODE_9:
                                numberEditText.append("9");
                                break;
                        }
                        return false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (numberEditText.getText().length() > 0) {
                            try {
                                int pos = Integer.valueOf(numberEditText.getText().toString()) - 1;
                                if ((pos >= 0) && (pos <= channelList.size() - 1)) {
                                    playChannelByPosition(pos, false);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            numberEditText.setText("");
                            return false;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // With search open, left and right switch category.
                        if (searchListView.getVisibility() == View.VISIBLE) {
                            prevCategoryLive();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (searchListView.getVisibility() == View.VISIBLE) {
                            nextCategoryLive();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // BACK first closes a visible banner and consumes the key; otherwise it
                        // falls through to super and reaches onBackPressed.
                        if (epgScreenLayout.getVisibility() == View.VISIBLE) {
                            epgScreenLayout.setVisibility(View.GONE);
                            return true;
                        }
                    }
                } else {
                    // With the list visible the keys still reach super for list navigation;
                    // updateTimer only schedules the EPG fetch for the row that becomes
                    // highlighted.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        updateTimer();
                        return false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        updateTimer();
                        return false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                }
            } else {
                // Key-down branch: LEFT from the focused channel list moves focus to the category
                // title, and BACK closes the screen.
                if (channelLayout.getVisibility() == View.VISIBLE ){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                        if (channelListView.hasFocus()){
                            categoryTitleText.requestFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        finish();
                    }
                }
            }
        } catch (Exception e){
        }
        return super.dispatchKeyEvent(event);
    }

    private static void onDownloadProgress(Progress progress) {

    }

    /**
     * Pause listener for a recording. PRDownloader writes to "<name>.temp" until complete, so a
     * paused timed recording is renamed to its final name and then uploaded when the storage
     * option is FTP.
     */
    private void renameRecordedFile(String rootDir, String fileName) {
        File oldFile = new File(rootDir, fileName + ".temp");
        File newFile = new File(rootDir, fileName);
        //noinspection ResultOfMethodCallIgnored
        oldFile.renameTo(newFile);
        if (preferenceHelper.getSharedPreferenceStorageOption() == 1) {
            uploadFile(newFile, fileName);
        } else {
            Toasty.info(ListChannelLiveActivity.this, getString(R.string.record_finish)).show();
        }
    }

    private static void onRecordNoop() {

    }

    private static void onRecordCancel() {

    }

    private static void pauseDownload(int downloadID) {
        PRDownloader.pause(downloadID);
    }

    /**
     * Loads channelList for selectedCategory, rebuilds both adapters, then either restores or
     * starts playback (reload true) or just moves focus (reload false). reload true is used from
     * onCreate, and category switches pass false, which clears lastPos.
     */
    public void getLiveChannels(Boolean reload){
        SelectedChannel selectedChannel = preferenceHelper.getSharedPreferenceSelectedChannel();
        int selectedChannelPos = -1;

        try {
            if (reload){
                // A stored channel only counts when its URL is non-empty; its saved position
                // applies only if its saved category equals selectedCategory (checked below).
                if (selectedChannel != null && selectedChannel.getUrl().length() > 0 ){
                    selectedChannelPos = selectedChannel.getPosChannel();
                } else {
                    lastPos = -1;
                }
            } else {
                lastPos = -1;
            }
        } catch (Exception e) {
            lastPos = -1;
        }

        // The category id picks the source: 3000 loads favourites, 2000 all live channels, 1000
        // recent channels, and any other id that category's channels.
        if (categories.get(selectedCategory).getCategory_id() == 3000){
            channelList = MasterMindsApp.getFavChannels();
        } else if (categories.get(selectedCategory).getCategory_id() == 2000){
            channelList = MasterMindsApp.getLiveChannels();
            // Case-sensitive String.compareTo ordering, so uppercase names come before lowercase
            // ones.
            Collections.sort(channelList, ListChannelLiveActivity::compareChannelNames);
        } else if (categories.get(selectedCategory).getCategory_id() == 1000){
            channelList = MasterMindsApp.getRecentChannels();
        } else {
            channelList = MasterMindsApp.getChannelsByCategory(categories.get(selectedCategory).getCategory_id());
        }

        if (selectedChannel != null && selectedCategory == selectedChannel.getPosCategoryLive() && selectedChannelPos != -1){
            lastPos = selectedChannelPos;
            channelListView.setSelection(selectedChannelPos);
        }

        // A new adapter per load, so the adapter always wraps the list just fetched.
        channelAdapter = new ChannelAdapter(this, R.layout.row_channnel, channelList);
        channelListView.setAdapter(channelAdapter);
        searchAdapter.setChannelList(channelList);
        searchListView.setAdapter(searchAdapter);
        // With nothing to restore, the search list is put on its first row and focused.
        if (lastPos == -1){
            searchListView.setSelection(0);
            searchListView.requestFocus();
        }

        if (reload){
            if (selectedChannel != null){
                // Restoring uses the saved URL directly through playCurrentChannel, not playVideo,
                // so no PIN check runs and preferences are not rewritten.
                playCurrentChannel(selectedChannel.getUrl(), selectedChannel.getStream_id(), selectedChannel.getLogo());
            } else {
                // With no saved channel the first row plays with silent=true, so no banner
                // appears.
                lastPos = 0;
                playChannelByPosition(0, true);
            }
        } else {
            focusChannelInListView();
            try {
                if (lastPos != -1) playChannelByPosition(lastPos, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Zaps forward with wrap-around: with 10 channels, lastPos 9 goes to 0. It then restarts the
     * EPG countdown and shows the banner; an empty list throws and is only logged.
     */
    public void playNextChannel(){
        try {
            if ( lastPos < (channelList.size() - 1) ){
                lastPos++;
            } else {
                lastPos = 0;
            }

            playVideo(channelList.get(lastPos));
            channelAdapter.notifyDataSetChanged();
            // Cancels a pending EPG fetch for the previous channel before nextTimer starts a new
            // countdown, so fast zapping fetches EPG only for the channel where the user stops.
            handler.removeCallbacks(epgTimeTask);
            nextTimer();
            showBannerFooterScreenDelay(channelList.get(lastPos));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Zaps backward with wrap-around: with 10 channels, lastPos 0 goes to 9.
     */
    public void playPrevChannel(){
        try {
            if (lastPos > 0 ){
                lastPos --;
            } else {
                lastPos = channelList.size() - 1;
            }
            playVideo(channelList.get(lastPos));
            channelAdapter.notifyDataSetChanged();
            handler.removeCallbacks(epgTimeTask);
            nextTimer();
            showBannerFooterScreenDelay((channelList.get(lastPos)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the file as /<userId>/<remote_file> on the configured FTP host and returns the
     * server's store result; a failed login or any exception gives false. It runs on an io thread
     * from uploadFile.
     */
    public boolean uploadToFtp(File file, String remote_file) {
        String ftpHost = preferenceHelper.getSharedPreferenceFtpHost();
        String ftpUser = preferenceHelper.getSharedPreferenceFtpUser();
        String ftpPass = preferenceHelper.getSharedPreferenceFtpPass();
        FTPClient con = null;
        try {
            con = new FTPClient();
            con.connect(ftpHost);
            if (con.login(ftpUser, ftpPass)) {
                // Passive mode and binary type are set before the transfer so the .ts bytes are
                // sent unchanged.
                con.enterLocalPassiveMode();
                con.setFileType(FTP.BINARY_FILE_TYPE);
                // Creates the per-user directory the first time it cannot be entered.
                if (!con.changeWorkingDirectory("/" + user.getUserId())) {
                    con.makeDirectory("/" + user.getUserId());
                    con.changeWorkingDirectory("/" + user.getUserId());
                }
                InputStream in = new FileInputStream(file);
                boolean result = con.storeFile("/" + user.getUserId() + "/" + remote_file, in);
                in.close();
                con.logout();
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                con.disconnect();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Steps back one category without wrap-around; the titles change at once and the channels load
     * DELAY_CHANGE_CHANNEL ms later.
     */
    public void prevCategoryLive(){
        try {
            if (selectedCategory > 0 ) {
                selectedCategory--;
                categoryTitleText.setText(categories.get(selectedCategory).getCategory_name());
                categoriesViewText.setText(categories.get(selectedCategory).getCategory_name());
                new Handler().postDelayed(() -> getLiveChannels(Boolean.FALSE), DELAY_CHANGE_CHANNEL);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps forward one category, stopping at the last one, with the same delayed load as
     * prevCategoryLive.
     */
    public void nextCategoryLive(){
        try {
            if (selectedCategory < (categories.size() - 1) ){
                selectedCategory++;
                categoryTitleText.setText(categories.get(selectedCategory).getCategory_name());
                categoriesViewText.setText(categories.get(selectedCategory).getCategory_name());
                new Handler().postDelayed(() -> getLiveChannels(Boolean.FALSE), DELAY_CHANGE_CHANNEL);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * silent=true suppresses the banner; it is used for silent restores such as resume and
     * search. Bad positions are swallowed by the catch.
     */
    public void playChannelByPosition( int pos, boolean silent) {
        try {
            // lastPos is set before playVideo so the SelectedChannel it saves records this
            // position.
            lastPos = pos;
            playVideo(channelList.get(pos) );
            channelAdapter.notifyDataSetChanged();
            handler.removeCallbacks(epgTimeTask);
            nextTimer();
            if (!silent) showBannerFooterScreenDelay(channelList.get(lastPos));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With the list visible, back closes the screen. In full-screen it first closes the search
     * overlay, and only a second press brings the list layout back.
     */
    @Override
    public void onBackPressed() {
        if (channelLayout.getVisibility() == View.VISIBLE ) {
            finish();
        } else {
            if (searchListView.getVisibility() == View.VISIBLE){
                searchListView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
                categoriesLayout.setVisibility(View.GONE);
            } else {
                numberEditText.setText("");
                channelLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                epgLayout.setVisibility(View.VISIBLE);
                focusChannelInListView();
                setLayoutWeight(videoLayout, 6);
                fullContainer.setPadding(3,3,3,3);
            }
        }
    }

    /**
     * Plays a saved channel by URL and refreshes its EPG and logo; it leaves lastPos and the saved
     * SelectedChannel unchanged.
     */
    public void playCurrentChannel(String url, int streamId, String iconLogo){
        try {
            playerFragment.play(url);
            getShortEpg(user, streamId + "");
            try {
                Picasso.get().load(iconLogo).error(R.drawable.icon_picture).into(logoImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal PIN dialog for a protected channel; playback waits until onPinSaveClick
     * accepts the code.
     */
    private void showAlertPinCodeAuthentication(Channel channel) {
        pinCode = preferenceHelper.getSharedPreferencePinCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.alert_pin_code_authentification, null);
        builder.setView(view);
        View linAlertCodePin = view.findViewById(R.id.linAlertCodePin);
        pinEditText = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCodePin, view, R.id.edtPin);
        // mutate gives this field its own drawable, so the grey tint does not change other views
        // sharing the same background.
        Drawable mDrawable1 = pinEditText.getBackground().mutate();
        mDrawable1.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        cancelButton = view.findViewById(R.id.btnCancel);
        Button saveButton = view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> onPinSaveClick(channel, v));
        cancelButton.setOnClickListener(v -> onPinCancelClick(v));
        alertDialog = builder.create();
        // Not cancelable, so the dialog closes only through its own buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void onPinCancelClick(View view) {
        alertDialog.dismiss();
    }

    /**
     * Compares the entry with the stored PIN case-insensitively. On a match it plays and saves the
     * channel as playVideo does for unprotected channels.
     */
    private void onPinSaveClick(Channel channel, View v) {
        if (TextUtils.isEmpty(pinEditText.getText())) {
            Toasty.warning(this, getString(R.string.enter_code)).show();
        } else {
            if (!pinCode.equalsIgnoreCase(pinEditText.getText().toString())) {
                Toasty.error(this, getString(R.string.error_code)).show();
            } else {
                alertDialog.dismiss();
                String url = channel.getUrl(user);
                playerFragment.play(url);
                preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channel.getUrl(user), lastPos, selectedCategory, channel.getStream_icon(), channel.getStream_id()));
                setIconLogo(channel);
            }
        }
    }

    /**
     * Opens the record dialog, with the file name prefilled from the channel name and a duration
     * field in minutes.
     */
    public void setRecord(int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.alert_record, null);
        builder.setView(view);
        View linAlertCodePin = view.findViewById(R.id.linAlertCodePin);
        fileNameText = (TextView) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCodePin, view, R.id.edtFileName);
        Drawable mDrawable1 = fileNameText.getBackground().mutate();
        mDrawable1.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        durationText = view.findViewById(R.id.edtTime);
        Drawable mDrawable2 = durationText.getBackground().mutate();
        mDrawable2.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        cancelButton = view.findViewById(R.id.btnCancel);
        Button saveButton = view.findViewById(R.id.btnSave);

        saveButton.setOnClickListener(v -> onRecordSaveClick(pos, v));
        cancelButton.setOnClickListener(v -> dismissRecordDialog(v));

        alertDialog = builder.create();
        alertDialog.setCancelable(false);

        fileNameText.setText(channelList.get(pos).getName());
        alertDialog.show();
    }

    private void dismissRecordDialog(View v) {
        alertDialog.dismiss();
    }

    /**
     * Starts a timed recording once both fields are filled: the stream downloads to the app root
     * directory and is paused after the chosen minutes.
     */
    private void onRecordSaveClick(int pos, View v) {
        if (TextUtils.isEmpty(fileNameText.getText())) {
            Toasty.warning(this, getString(R.string.enter_file_name)).show();
        } else if (TextUtils.isEmpty(durationText.getText())) {
            Toasty.error(this, getString(R.string.error_duration)).show();
        } else {
            Toasty.success(this, getString(R.string.record_started)).show();
            String url = channelList.get(pos).getUrl(user);
            // Recordings are stored with a .ts extension; PRDownloader writes "<name>.ts.temp"
            // until the file is renamed.
            String fileName = fileNameText.getText().toString() + ".ts";
            String rootDir = Utils.getRootDirPath(ListChannelLiveActivity.this);
            // Minutes become milliseconds: "5" gives 5 × 60 × 1000 = 300000 ms; a non-numeric
            // entry throws NumberFormatException here.
            int waitTime = Integer.valueOf(durationText.getText().toString()) * 60 * 1_000;
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setReadTimeout(30_000)
                    .setConnectTimeout(30_000)
                    .build();
            // Initialized on every recording with 30-second read and connect timeouts before the
            // download is built.
            PRDownloader.initialize(getApplicationContext(), config);
            int downloadId = PRDownloader.download(url, rootDir, fileName).build()
                    .setOnStartOrResumeListener(ListChannelLiveActivity::onRecordNoop)
                    .setOnPauseListener(() -> renameRecordedFile(rootDir, fileName))
                    .setOnCancelListener(ListChannelLiveActivity::onRecordCancel)
                    .setOnProgressListener(ListChannelLiveActivity::onDownloadProgress)
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // If the stream ends before the timer, the file is renamed and
                            // uploaded or announced here, in the same way as in
                            // renameRecordedFile.
                            File oldFile = new File(rootDir, fileName + ".temp");
                            File newFile = new File(rootDir, fileName);
                            //noinspection ResultOfMethodCallIgnored
                            oldFile.renameTo(newFile);
                            if (preferenceHelper.getSharedPreferenceStorageOption() == 1){
                                uploadFile(newFile, fileName);
                            } else {
                                Toasty.info(ListChannelLiveActivity.this, getString(R.string.record_finish)).show();
                            }

                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            Toasty.error(ListChannelLiveActivity.this, getString(R.string.record_error)).show();
                        }
                    });
            // Stop the recording once the chosen duration has elapsed
            new Handler().postDelayed(() -> pauseDownload(downloadId), waitTime);
            alertDialog.dismiss();
        }
    }

    /**
     * Runs the FTP upload on an io thread and handles its result on the main thread; only the
     * newest subscription is kept for disposal.
     */
    private void uploadFile(File file, String name) {
        uploadSubscription = Observable.fromCallable(() -> uploadRecordedFile(file, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ListChannelLiveActivity::logUploadError)
                .subscribe(success -> onUploadFinished(file, success));
    }

    private Boolean uploadRecordedFile(File file, String name) throws Exception {
        return uploadToFtp(file, name);
    }

    private static void logUploadError(Throwable throwable) throws Exception {
        Log.e("error", "Throwable " + throwable.getMessage());
    }

    /**
     * The local copy is deleted only after a successful upload; a failed upload keeps it and shows
     * no message.
     */
    private void onUploadFinished(File file, Boolean success) throws Exception {
        if (success) {
            Toasty.info(ListChannelLiveActivity.this, getString(R.string.record_finish)).show();
            deleteFile(file);
        }
    }

    /**
     * Toggles the favourite flag for the row, then saves the full list of favourite names and
     * redraws the list so the row's state updates.
     */
    public void setFavoris(int pos) {
        if (!channelList.get(pos).isIs_favorite()) {
            MasterMindsApp.setChannelFavorite(channelList.get(pos).getStream_id(),true);
            Toasty.success(this,channelList.get(pos).getName() + getString(R.string.is_added_to_fav), Toast.LENGTH_SHORT, true).show();
        } else {
            MasterMindsApp.setChannelFavorite(channelList.get(pos).getStream_id(),false);
            Toasty.info(this,channelList.get(pos).getName() + getString(R.string.is_removed_from_fav), Toast.LENGTH_SHORT, true).show();
        }
        preferenceHelper.setSharedPreferenceLiveFavorite(MasterMindsApp.getFavChannelNames());
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces whatever is in frameLayout; the commit is asynchronous.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Starts a list channel: for category indexes 0 to 2 a channel whose category id is
     * PIN-protected goes to the PIN dialog instead; other categories play directly.
     */
    private void playVideo(Channel channel) {
        if (selectedCategory < 3) {
            if (pinProtectedCategoryIds.contains(channel.getCategory_id())) {
                showAlertPinCodeAuthentication(channel);
            } else {
                String url = channel.getUrl(user);
                playerFragment.play(url);
                // The saved SelectedChannel (URL, lastPos, selectedCategory, icon, stream id) is
                // what getLiveChannels restores on the next launch.
                preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channel.getUrl(user), lastPos, selectedCategory, channel.getStream_icon(), channel.getStream_id()));
                setIconLogo(channel);
            }
        } else {
            String url = channel.getUrl(user);
            playerFragment.play(url);
            preferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channel.getUrl(user), lastPos, selectedCategory, channel.getStream_icon(), channel.getStream_id()));
            setIconLogo(channel);
        }
    }

    /**
     * Loads the channel icon into the header logo; the placeholder shows when loading fails.
     */
    public void setIconLogo(Channel channel){
        try {
            Picasso.get().load(channel.getStream_icon()).error(R.drawable.icon_picture).into(logoImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the channel's recent flag in MasterMindsApp.
     */
    public void setRecentChannels(int pos){
        MasterMindsApp.setChannelSelected(channelList.get(pos).getStream_id(), true);
    }

    /**
     * Debounced EPG fetch for the playing channel: count 1 makes the first run decrement to 0 and
     * post itself 1 s later, and that second run fetches. A zap in between removes the pending run
     * first, so the fetch happens 1 s after the last zap.
     */
    private void nextTimer() {
        epgTickCount = 1;
        epgTimeTask = this::onNextTimerTick;
        epgTimeTask.run();
    }

    private void onNextTimerTick() {
        if (epgTickCount < 1) {
            getShortEpg(user, channelList.get(lastPos).getStream_id() + "");
        } else {
            runNextTimeTicker();
        }
    }

    /**
     * Same debounce as onNextTimerTick, but the fetch targets the list's highlighted row, if any
     * row is highlighted.
     */
    private void onStartTimerTick() {
        // A selected position of -1 means no row is highlighted, so nothing is fetched.
        if (tickerCount < 1) {
            if (channelListView.getSelectedItemPosition() > -1)
                getShortEpg(user, channelList.get(channelListView.getSelectedItemPosition()).getStream_id() + "");
        } else {
            runNextTicker();
        }
    }

    /**
     * Shows the full-screen banner with logo, channel name, category name and the current EPG
     * adapter, then schedules it to hide.
     */
    public void showBannerFooterScreenDelay(Channel channel){
        try {
            epgScreenLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(channel.getStream_icon()).error(R.drawable.icon_picture).into(screenLogoImage);
            titleChannelScreen.setText(channel.getName());
            titleBouquetScreen.setText(categories.get(selectedCategory).getCategory_name());
            epgScreenListView.setAdapter(epgAdapter);
            epgScreenListView.setVisibility(View.VISIBLE);
            epgScreenListView.setOnTouchListener((view, motionEvent) -> onBannerTouch(view, motionEvent));
            // Removing the pending hide first means each zap keeps the banner up for a full
            // DELAY_SHOW_FOOTER (6000 ms) after the latest zap.
            if (bannerHideTask != null){
                handler.removeCallbacks(bannerHideTask);
            }
            handler.postDelayed(bannerHideTask, DELAY_SHOW_FOOTER);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void hideEpgScreen(){
        epgScreenLayout.setVisibility(View.GONE);
        epgScreenListView.setVisibility(View.GONE);
    }

    /**
     * Restarts the highlighted-row countdown; an empty list schedules nothing.
     */
    private void updateTimer() {
        handler.removeCallbacks(tickerTask);
        if (channelList.size() > 0) startTimer();
    }

    /**
     * uptimeMillis() + 1000 with postAtTime fires about one second from now, the same as
     * postDelayed by 1000.
     */
    private void runNextTimeTicker() {
        epgTickCount --;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(epgTimeTask, next);
    }

    private void runNextTicker() {
        tickerCount --;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(tickerTask, next);
    }

    private void startTimer() {
        tickerCount = 1;
        tickerTask = this::onStartTimerTick;
        tickerTask.run();
    }

    /**
     * Case-insensitive substring match over channelList: "sport" matches "Sports HD". Null or
     * empty text shows the whole list.
     */
    private void searchChannels(String text){
        if (text != null && !text.isEmpty()) {
            filteredChannels = new ArrayList<>();
            for (int i=0;i<channelList.size();i++) {
                Channel channel = channelList.get(i);
                if (channel.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredChannels.add(channel);
                }
            }
        } else {
            // Empty text passes the channelList reference itself, not a copy.
            filteredChannels = channelList;
        }
        searchAdapter.setChannelList(filteredChannels);
    }

    /**
     * Static entry point through which SearchTextWatcher sends each text change into the private
     * filter.
     */
    public static void onSearchTextChanged(ListChannelLiveActivity activity, String text) {
        activity.searchChannels(text);
    }

    private static int compareChannelNames(Channel channel, Channel channel1) {
        return channel.getName().compareTo(channel1.getName());
    }
    /**
     * On API above 23 a paused activity can stay visible, for example in multi-window, so the
     * player is released here; onPause releases it on 23 and below.
     */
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
     * Counterpart of onStop: on API 23 and below the player is released as soon as the activity
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            playerFragment.releasePlayer();
        }
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }
    @Override
    public final void onEpgLoaded(ReplyEpg replyEpg) {
        try {
            if (replyEpg.getEpg_listings().size() > 0){
                epgAdapter = new EpgAdapter(this, R.layout.row_epg_channel, replyEpg.getEpg_listings());
                if (channelLayout.getVisibility() == View.GONE) {
                    epgScreenListView.setAdapter(epgAdapter);
                    epgScreenListView.setVisibility(View.VISIBLE);
                } else {
                    epgListView.setAdapter(epgAdapter);
                    epgListView.setVisibility(View.VISIBLE);
                }
            } else {
                epgScreenListView.setVisibility(View.GONE);
                epgListView.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the view must sit in a LinearLayout; the code uses
     * weight 10 for full-screen video and 6 beside the list.
     */
    public static void setLayoutWeight(View view, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.requestLayout();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
    }

    /**
     * After the first resume, the player released in onPause or onStop is restarted on lastPos
     * without a banner, and the list gets focus again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            playChannelByPosition(lastPos, true);
            channelListView.requestFocus();
        }
    }

    /**
     * Opens the search dialog over channelList. A picked channel is found by exact name match,
     * first match wins, and when nothing matches pos stays 0.
     */
    public void showSearchDlg() {
        SearchDlg searchDlg = new SearchDlg(this, channelList, new SearchDlg.DialogSearchListener() {
            @Override
            public void OnSearchClick(Dialog dialog, Channel channel) {
                dialog.dismiss();
                int pos =0;
                for (int i=0; i< channelList.size(); i++){
                    if (channel.getName().equals(channelList.get(i).getName())){
                        pos = i;
                        break;
                    }
                }
                channelListView.setSelection(pos);
                playChannelByPosition(pos, true);
            }

            // Toggles the favourite of the matched channel; this callback leaves the dialog open.
            @Override
            public void OnSearchFavClick(Dialog dialog, Channel channel) {
                int pos =0;
                for (int i=0; i< channelList.size(); i++){
                    if (channel.getName().equals(channelList.get(i).getName())){
                        pos = i;
                        break;
                    }
                }
                setFavoris(pos);
            }
        });
        searchDlg.show();
    }

}
