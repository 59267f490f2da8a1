/*
 * Shows the live channels of one category in a programme-guide grid next to an embedded player
 * fragment, and switches streams when a channel is clicked, double-clicked, long-pressed or
 * stepped to with keys. The category and channel positions come from the launching intent:
 * bindData looks the category up in the app's live category list, loads its channels and guide
 * events, and selects the channel to show. Every channel switch runs in the same order: store the
 * selection in shared preferences, release the player, play the new URL, mark the channel as
 * recent, then rebuild the short programme adapter. A refresh registers a receiver and starts a
 * download service, and bindData runs again when the download broadcast arrives. A recording
 * downloads the stream, and a delayed pause then renames its file with a .temp suffix to the
 * chosen name.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.adapter.EpgAdapter;
import com.norlabex.cat.fcd.player.apps.Constants;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.dlg.SearchEpgChannelDlg;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.players.ExtendExoplayerFragment;
import com.norlabex.cat.fcd.player.services.EpgDownloadService;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LiveEpgActivity extends AppCompatActivity {
    /**
     * View references filled in by bindViews; every method that touches them must run after
     * bindViews, which onCreate calls before bindData.
     */
    private TextView text_header_group_name, epg_text_no_information, epg_current_programme_time, epg_current_programme_name,
            live_current_epg_description;
    private ProgressBar epg_progressBar, progress_main;
    private EPGView epg_view;
    private RelativeLayout rl_upper, rl_epg_detail;
    private FrameLayout fl_bottom;
    private SimpleDateFormat simpleDateFormat;
    public AppCompatButton refreshButton;


    /**
     * Rebuilt by setEpgAdapter from currentPlayingChannel on each channel switch, and shown in the
     * banner list by showBannerFooterScreenDelay; it stays null until setEpgAdapter first runs.
     */
    public EpgAdapter epgAdapter;

    public User user;
    public SharedPreferenceHelper sharedPreferenceHelper;
    public AlertDialog recordDialog;
    private ImageView btn_back;
    /**
     * Channels of the current category; positions reported by EPGView callbacks, channel_pos and
     * the search dialog all index into this list, so they must stay in step with it.
     */
    public List<LiveChannelWithEpgModel> channelList;
    public Runnable hideFooterRunnable;
    public ConstraintLayout fullContainerLayout;
    /**
     * When this holds entries, setChannelList takes the list for the group name from it instead of
     * loading channels from the app.
     */
    public HashMap<String, List<LiveChannelWithEpgModel>> map;


    private List<LiveCategory> liveCategories;

    /**
     * Its pending callbacks are cleared in both onPause and onStop.
     */
    private Handler broadCastHandler = new Handler();
    /**
     * Keeps the receiver from being registered twice, and lets onDestroy unregister only a
     * receiver that was actually registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Null until setChannelList picks the channel at channel_pos or a grid callback sets it;
     * bindData uses a non-null value to tell that the screen was already filled once.
     */
    public LiveChannelWithEpgModel currentPlayingChannel = null;

    /**
     * Category state: category_pos indexes the app's live category list, category_id is that
     * category's id, and channel_pos indexes channelList.
     */
    private String currentlySelectedGroupName = "";
    private int category_id = 0;
    private int category_pos = 0;
    private int channel_pos = 0;

    /**
     * URL last handed to the player; onDoubleClick compares against it to tell a repeat tap on the
     * playing channel from a tap on another one.
     */
    private String content_url = "";

    /**
     * Replaced in onCreate by the stored configuration, which may be null, in which case a fixed
     * background colour is used.
     */
    public Configuration configuration = new Configuration();
    /**
     * One player fragment, placed into player_view once and reused for every channel; each switch
     * calls releasePlayer before play so only one stream is open.
     */
    public final ExtendExoplayerFragment exoPlayerFragment = new ExtendExoplayerFragment();

    /**
     * Milliseconds the channel banner stays up after the last call to showBannerFooterScreenDelay.
     */
    public int DELAY_SHOW_FOOTER = 6000;
    public final Handler footerHandler = new Handler();
    public LinearLayout channelScreenLayout;
    public ImageView logoImage;
    public TextView channelTitleView;
    public TextView bouquetTitleView;
    public ListView channelListView;
    /**
     * Changed only through setFullScreen; it gates channel stepping by key, the back-key behaviour
     * and the upper-area tap cycle.
     */
    public boolean fullScreen = false;
    /**
     * Passed to the record dialog so its input area matches the configured background.
     */
    public String backgroundColor = "";


    /**
     * Receives grid interactions from EPGView; each callback gets a position into channelList and,
     * where given, the guide event under the cursor.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int pos, EPGEvent epgEvent) {
            if (epgEvent != null) {
                channel_pos = pos;
                currentPlayingChannel = channelList.get(pos);
                content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);

                // Persists the choice as URL, channel and category positions, icon and stream id,
                // together in one SelectedChannel.
                sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(currentPlayingChannel.getLiveTVModel().getUrl(user),
                                channel_pos, category_pos,
                                currentPlayingChannel.getLiveTVModel().getStream_icon(),
                                currentPlayingChannel.getLiveTVModel().getStream_id()
                ));

                // Releasing first closes the old stream before the new URL is opened on the same
                // fragment.
                exoPlayerFragment.releasePlayer();
                exoPlayerFragment.play(content_url);

                setRecentChannels(pos);

                // Must follow the currentPlayingChannel update, because setEpgAdapter reads that
                // channel's event list.
                setEpgAdapter();

                setLiveTVInfoBar(epgEvent);
            }
        }

        @Override
        public void onDoubleClick(int pos, EPGEvent epgEvent) {
            // Unlike onClick, this runs even without an event. Example: the playing channel's URL
            // equals content_url, so the player goes full screen and the stream is not restarted;
            // any other channel is played and full screen is not entered.
            currentPlayingChannel = channelList.get(pos);
            channel_pos = pos;

            // a second click on the channel already playing switches to full screen
            if (content_url.equalsIgnoreCase(currentPlayingChannel.getLiveTVModel().getUrl(user))) {
                setFullScreen(true);
            } else {
                content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(currentPlayingChannel.getLiveTVModel().getUrl(user),
                        channel_pos, category_pos,
                        currentPlayingChannel.getLiveTVModel().getStream_icon(),
                        currentPlayingChannel.getLiveTVModel().getStream_id()
                ));

                exoPlayerFragment.releasePlayer();
                exoPlayerFragment.play(content_url);

                setRecentChannels(pos);

                setEpgAdapter();

                if (epgEvent != null) {
                    setLiveTVInfoBar(epgEvent);
                }
            }
        }

        @Override
        public void onLongClick(final int pos) {
            channel_pos = pos;

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveEpgActivity.this);
                builder.setTitle(getString(R.string.choose_option));

                String fav;
                // The favourite label reads the same flag that setFavoris tests, so the offered
                // action always matches what setFavoris will do.
                if (channelList.get(pos).getLiveTVModel().isIs_favorite()) {
                    fav = getString(R.string.remove_from_fav);
                } else {
                    fav = getString(R.string.add_to_favorite);
                }

                // the recently watched category also offers removal from that list
                String[] items;
                if (category_id == 1000) {
                    items = new String[]{fav ,
                                         getString(R.string.search) ,
                                         getString(R.string.start_record) ,
                                         getString(R.string.mx_player),
                                         getString(R.string.vlc_player) ,
                                         getString(R.string.remove_recently) };
                } else {
                    items = new String[]{fav ,
                                         getString(R.string.search) ,
                                         getString(R.string.start_record) ,
                                         getString(R.string.mx_player),
                                         getString(R.string.vlc_player) };
                }

                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            setFavoris(pos);
                            break;
                        case 1:
                            showSearchDlg();
                            break;
                        case 2:
                            // Recording writes to storage, so the dialog opens only once Dexter
                            // reports the permission granted; a denial does nothing, and a
                            // rationale prompt just lets the request continue.
                            Dexter.withActivity(LiveEpgActivity.this)
                                  .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                  .withListener(new PermissionListener() {
                                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {setRecord(pos);}
                                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {}
                                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {token.continuePermissionRequest();}
                                  }).check();
                            break;
                        case 3:
                            // The embedded player is released before the stream is handed to an
                            // outside app, so the two do not play at the same time.
                            exoPlayerFragment.releasePlayer();
                            try {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                // Setting the package sends the intent to one specific player; if
                                // that app is missing, startActivity throws, and the catch below
                                // opens its store page instead.
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setData(Uri.parse(channelList.get(pos).getLiveTVModel().getUrl(user)));
                                startActivity(mxIntent);
                            } catch (Exception e) {
                                // player not installed: open its store page
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                                startActivity(intent);
                            }
                            break;
                        case 4:
                            exoPlayerFragment.releasePlayer();
                            try {
                                Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                                vlcIntent.setPackage("org.videolan.vlc");
                                vlcIntent.setDataAndType(Uri.parse(channelList.get(pos).getLiveTVModel().getUrl(user)), "video/*");
                                startActivity(vlcIntent);
                            } catch (Exception e) {
                                // player not installed: open its store page
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                                startActivity(intent);
                            }
                            break;
                        case 5:
                            removeFromRecently(pos);
                            break;
                        default:
                            break;
                    }
                    // Runs after every choice, so the options dialog never stays open behind the
                    // action it started.
                    dialog.dismiss();
                });

                builder.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSelected(int pos, EPGEvent epgEvent) {
            channel_pos = pos;

            if (epgEvent != null) {
                setLiveTVInfoBar(epgEvent);
            }
        }
    };

    /**
     * Runs from onCreate and again on the downloaded broadcast. On the first run
     * currentPlayingChannel is null, so the panels keep their layout state; on later runs a
     * channel is set, so the panels are shown and setChannelList keeps that channel selected.
     */
    private void bindData() {
        if (currentPlayingChannel != null) {
            progress_main.setVisibility(View.GONE);
            rl_upper.setVisibility(View.VISIBLE);
            fl_bottom.setVisibility(View.VISIBLE);
        }

        liveCategories = MasterMindsApp.getLiveCategories();
        category_pos = getIntent().getIntExtra("category_pos", 0);
        // A negative position from the intent becomes 0; the value must still be below the size of
        // the category's channel list.
        channel_pos = Math.max(getIntent().getIntExtra("channel_pos", 0), 0);

        // category_pos must be a valid index into the app's live category list.
        category_id = liveCategories.get(category_pos).getCategory_id();
        currentlySelectedGroupName = liveCategories.get(category_pos).getCategory_name();

        setChannelList(currentlySelectedGroupName, category_id);

        // Set on every run; each call replaces the previous listener.
        refreshButton.setOnClickListener(view -> refreshChannelData(view));
    }

    /**
     * Binds views, wires listeners, places the player fragment and sets the split layout; it must
     * run before bindData.
     */
    private void bindViews() {
        fullContainerLayout = findViewById(R.id.fullContainer);
        refreshButton = findViewById(R.id.btn_refresh);
        channelScreenLayout = findViewById(R.id.linEpgChannelScreen);
        logoImage = findViewById(R.id.imgLogoScreen);
        channelTitleView = findViewById(R.id.txtTitleChannelScreen);
        bouquetTitleView = findViewById(R.id.txtTitleBouquetScreen);
        channelListView = findViewById(R.id.rvEpgChannelScreen);

        btn_back = findViewById(R.id.image_logo);
        text_header_group_name = findViewById(R.id.epg_group_name1);
        epg_text_no_information = findViewById(R.id.epg_text_no_information);
        rl_epg_detail = findViewById(R.id.rl_epg_detail);
        epg_current_programme_time = findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = findViewById(R.id.live_current_epg_description);
        epg_view = findViewById(R.id.epg_view);
        epg_progressBar = findViewById(R.id.epg_progressBar);
        progress_main = findViewById(R.id.progress_main);
        rl_upper = findViewById(R.id.rl_upper);
        fl_bottom = findViewById(R.id.fl_bottom);

        // set listener
        rl_upper.setOnClickListener(view -> handleUpperClick(view));
        btn_back.setOnClickListener(view -> handleBackClick(view));
        epg_view.setOnActionListener(epgListener);

        loadFragment(exoPlayerFragment);

        // Created here, before any banner can be shown, so showBannerFooterScreenDelay and the
        // lifecycle methods always have a runnable to post or remove.
        hideFooterRunnable = () -> hideChannelScreenPanels();
        // Applies the split-screen guideline positions and padding so the activity starts out of
        // full screen.
        setFullScreen(false);
    }

    /**
     * Registers for the two download broadcasts sent during a guide refresh.
     */
    private void controlHandlers() {
        // registered on the first refresh only, and let go in onDestroy
        if (receiverRegistered) return;
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlabex.cat.fcd.player.epg_downloading");
        intentFilter.addAction("com.norlabex.cat.fcd.player.epg_downloaded");
        registerReceiver(playerReceiver, intentFilter);
    }

    /**
     * The downloading action hides the grid and player areas behind the main spinner; the
     * downloaded action shows them again and reloads channels and events through bindData.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.norlabex.cat.fcd.player.epg_downloading")) {
                    progress_main.setVisibility(View.VISIBLE);
                    rl_upper.setVisibility(View.GONE);
                    fl_bottom.setVisibility(View.GONE);
                    Toast.makeText(LiveEpgActivity.this, "EPG is downloading...", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("com.norlabex.cat.fcd.player.epg_downloaded")) {
                    progress_main.setVisibility(View.GONE);
                    rl_upper.setVisibility(View.VISIBLE);
                    fl_bottom.setVisibility(View.VISIBLE);
                    bindData();
                }
            }
        }
    };

    /**
     * Runs full screen with the screen kept on, then loads the stored user and configuration
     * before binding views and data.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_epg_acitivity);

        // Formatter for the start and end times in the info bar.
        simpleDateFormat = Constants.getEPGTimeFormat();

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The stored user is passed to every getUrl call that builds a stream URL.
        this.user = sharedPreferenceHelper.getSharedPreferenceUser();
        this.configuration = sharedPreferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
            backgroundColor = configuration.getBackgroundColor();
        } else {
            backgroundColor = "#440000";
        }

        bindViews();
        bindData();
    }

    /**
     * On API 23 and below the player is released here, on newer APIs in onStop, since from API 24
     * a paused activity can still be visible in multi-window mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            exoPlayerFragment.releasePlayer();
        }
        // Removing the pending hide callback keeps it from running on a screen that is no longer
        // in front.
        footerHandler.removeCallbacks(hideFooterRunnable);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            exoPlayerFragment.releasePlayer();
        }
        footerHandler.removeCallbacks(hideFooterRunnable);
        broadCastHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws, which the flag prevents when
        // no refresh was started.
        super.onDestroy();
        if (receiverRegistered) unregisterReceiver(playerReceiver);
    }

    /**
     * Flips the channel's favourite flag in the app store and shows a toast with its name; the
     * grid list itself is not reloaded here.
     */
    public void setFavoris(int pos) {
        if (!channelList.get(pos).getLiveTVModel().isIs_favorite()) {
            MasterMindsApp.setChannelFavorite(channelList.get(pos).getLiveTVModel().getStream_id(), true);
            Toasty.success(this, channelList.get(pos).getLiveTVModel().getName() + getString(R.string.is_added_to_fav), Toast.LENGTH_SHORT, true).show();
        } else {
            MasterMindsApp.setChannelFavorite(channelList.get(pos).getLiveTVModel().getStream_id(), false);
            Toasty.info(this, channelList.get(pos).getLiveTVModel().getName() + getString(R.string.is_removed_from_fav), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Clears the recently-watched mark, then reloads the current category from the app so the grid
     * reflects the change.
     */
    private void removeFromRecently(int pos) {
        MasterMindsApp.setChannelSelected(channelList.get(pos).getLiveTVModel().getStream_id(), false);
        setChannelList(currentlySelectedGroupName, category_id);
    }

    /**
     * Sets the same selected flag that removeFromRecently clears; every channel switch calls this.
     */
    public void setRecentChannels(int pos) {
        MasterMindsApp.setChannelSelected(channelList.get(pos).getLiveTVModel().getStream_id(), true);
    }

    /**
     * Builds the record dialog for the channel at pos, with the file name prefilled with the
     * channel name; the dialog cannot be cancelled, so only Save or Cancel close it.
     */
    public void setRecord(int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LiveEpgActivity.this);

        final View dialogView = getLayoutInflater().inflate(R.layout.alert_record, null);
        alertDialog.setView(dialogView);

        View view = dialogView.findViewById(R.id.linAlertCodePin);
            // The helper applies the configured background colour and returns the file name field.
            final EditText  edtFileName = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor ,view , dialogView, R.id.edtFileName);
                            // mutate gives the field its own drawable, so the grey tint does not
                            // change other views that share the same background.
                            edtFileName.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        final EditText  edtTime = (EditText) dialogView.findViewById(R.id.edtTime);
                        edtTime.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        Button btnCancel, btnSave;

        btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnSave = dialogView.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(view1 -> saveRecording(edtFileName, edtTime, pos, view1));

        btnCancel.setOnClickListener((view1) -> {
            closeRecordDialog(view1);
        });

        // Kept in a field so saveRecording and closeRecordDialog can dismiss the dialog.
        recordDialog = alertDialog.create();
        recordDialog.setCancelable(false);
        edtFileName.setText(channelList.get(pos).getLiveTVModel().getName());
        recordDialog.show();
    }

    /**
     * Shows the banner with the channel's logo, falling back to a stock picture, its name, the
     * group name and the upcoming-programme list, then schedules it to hide.
     */
    public void showBannerFooterScreenDelay(LiveChannelWithEpgModel channel) {
        try {
            channelScreenLayout.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(channel.getLiveTVModel().getStream_icon())
                    .error(R.drawable.icon_picture)
                    .into(logoImage);
            channelTitleView.setText(channel.getLiveTVModel().getName());
            bouquetTitleView.setText(currentlySelectedGroupName);
            channelListView.setAdapter(epgAdapter);
            channelListView.setVisibility(View.VISIBLE);
            // Returning false leaves touch handling to the list itself.
            channelListView.setOnTouchListener((v, event) -> {
                return false;
            });
            try {
                // restart the timer that hides the banner again
                if (hideFooterRunnable != null) {
                    footerHandler.removeCallbacks(hideFooterRunnable);
                }
                // Because any pending hide is removed first, repeated calls keep the banner up
                // until 6000 ms after the latest call.
                footerHandler.postDelayed(hideFooterRunnable, DELAY_SHOW_FOOTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches within the current channelList; the chosen channel comes back through
     * chooseSearchedChannel.
     */
    public void showSearchDlg() {
        SearchEpgChannelDlg searchChannelDlg = new SearchEpgChannelDlg(this, channelList, (dialog, channel) -> chooseSearchedChannel(dialog, channel));
        searchChannelDlg.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // next channel while in full screen
                    if (fullScreen && channel_pos < channelList.size() - 1) {
                        channel_pos += 1;
                        currentPlayingChannel = channelList.get(channel_pos);
                        content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                        sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(currentPlayingChannel.getLiveTVModel().getUrl(user),
                                channel_pos, category_pos,
                                currentPlayingChannel.getLiveTVModel().getStream_icon(),
                                currentPlayingChannel.getLiveTVModel().getStream_id()
                        ));
                        exoPlayerFragment.releasePlayer();
                        exoPlayerFragment.play(content_url);
                        setRecentChannels(channel_pos);
                        setEpgAdapter();
                        showBannerFooterScreenDelay(currentPlayingChannel);
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // previous channel while in full screen
                    if (fullScreen && channel_pos > 0) {
                        channel_pos -= 1;
                        currentPlayingChannel = channelList.get(channel_pos);
                        content_url = currentPlayingChannel.getLiveTVModel().getUrl(user);
                        sharedPreferenceHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(currentPlayingChannel.getLiveTVModel().getUrl(user),
                                channel_pos, category_pos,
                                currentPlayingChannel.getLiveTVModel().getStream_icon(),
                                currentPlayingChannel.getLiveTVModel().getStream_id()
                        ));
                        exoPlayerFragment.releasePlayer();
                        exoPlayerFragment.play(content_url);
                        setRecentChannels(channel_pos);
                        setEpgAdapter();
                        showBannerFooterScreenDelay(currentPlayingChannel);
                    }
                    return super.dispatchKeyEvent(event);
                 case KeyEvent.KEYCODE_DPAD_RIGHT:
                 case KeyEvent.KEYCODE_DPAD_LEFT: {
                     // Left and right go to the grid, and its own return value decides whether the
                     // event is consumed.
                     return epg_view != null
                             ? epg_view.onKeyDown(event.getKeyCode(), event)
                             : super.dispatchKeyEvent(event);
                 }
                 case KeyEvent.KEYCODE_DPAD_CENTER:
                     // On a TV in full screen, centre shows the banner only when it is hidden, so
                     // it never restarts a banner that is already up.
                     if (Utils.checkIsTelevision(this)) {
                        if (fullScreen) {
                            if (channelScreenLayout.getVisibility() == View.GONE) {
                                showBannerFooterScreenDelay(currentPlayingChannel);
                            }
                        }
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_BACK:
                    // In full screen, a first back press hides a visible banner and a second one
                    // leaves full screen, both consuming the key. Outside full screen the player
                    // is released and the activity finishes, then the event still reaches super
                    // below.
                    if (fullScreen) {
                        if (channelScreenLayout.getVisibility() == View.VISIBLE) {
                            channelScreenLayout.setVisibility(View.GONE);
                            channelListView.setVisibility(View.GONE);
                            return true;
                        } else {
                            setFullScreen(false);
                            return true;
                        }
                    } else {
                        exoPlayerFragment.releasePlayer();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * A null group name changes nothing. With a filled map the list comes from it directly;
     * otherwise channels are loaded from the app with the spinner showing, and an empty result
     * shows the no-information text instead of the grid.
     */
    private void setChannelList(String groupName, int categoryId) {
        if (groupName != null) {
            text_header_group_name.setText(groupName);

            if (map != null && map.size() > 0) {
                channelList = map.get(groupName);
                epg_view.setEpgList(channelList);
                epg_view.selectCurrentSelected(currentPlayingChannel);
            } else {
                epg_progressBar.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);
                epg_text_no_information.setVisibility(View.GONE);
                channelList = MasterMindsApp.getLiveChannelByCategory(categoryId);
                // All channels are listed by name, as in the channel lists whose position is passed.
                if (categoryId == 2000) {
                    Collections.sort(channelList, LiveEpgActivity::compareChannelNames);
                }
                // Events are attached before the list goes to the grid, so the grid receives
                // channels with their guide data in place.
                if (channelList.size() > 0) {
                    setEpgEvents();
                    epg_progressBar.setVisibility(View.GONE);
                    epg_view.setVisibility(View.VISIBLE);
                    epg_view.setEpgList(channelList);
                    // Only the first load picks the channel at channel_pos; later reloads keep the
                    // playing channel, and channel_pos must be within the new list.
                    if (currentPlayingChannel == null) {
                        currentPlayingChannel = channelList.get(channel_pos);
                    }
                    epg_view.selectCurrentSelected(currentPlayingChannel);
                } else {
                    epg_progressBar.setVisibility(View.GONE);
                    epg_text_no_information.setVisibility(View.VISIBLE);
                    epg_view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Attaches each channel's guide events, looked up by its live model, so setEpgAdapter and the
     * grid can read them from the channel.
     */
    private void setEpgEvents() {
        for (int i = 0; i < channelList.size(); i++) {
            List<EPGEvent> epgEvents = MasterMindsApp.getEpgEvents(channelList.get(i).getLiveTVModel());
            channelList.get(i).setEpg_list(epgEvents);
        }
    }

    /**
     * Utils.findNowEvent gives the index of the running programme or -1; from that index, up to
     * four events become Epg rows. Example: with 10 events and the current one at index 8, the
     * bound is min(10, 12) = 10, which gives rows 8 and 9. With -1 the adapter gets an empty list.
     */
    private void setEpgAdapter() {
        List<EPGEvent> epg_list = currentPlayingChannel.getEpg_list();
        int pos = Utils.findNowEvent(epg_list);
        ArrayList<Epg> epgArrayList = new ArrayList<>();
        if (pos != -1) {
            int limit = 4;
            // the current programme and up to three following ones
            for (int index = pos; index < (epg_list.size() > pos + limit ? pos + limit : epg_list.size()); index++) {
                Epg epg = new Epg();
                // Title and description go through Utils.encode64ToString, and start and end
                // through Utils.getDate with the given pattern, before they reach the adapter
                // rows.
                epg.setTitle(Utils.encode64ToString(epg_list.get(index).getProgramme_title()));
                epg.setDescription(Utils.encode64ToString(epg_list.get(index).getProgramme_desc()));
                epg.setStart(Utils.getDate(epg_list.get(index).getStart_time(), "yyyy-MM-dd HH:mm:ss"));
                epg.setEnd(Utils.getDate(epg_list.get(index).getEnd_time(), "yyyy-MM-dd HH:mm:ss"));
                epgArrayList.add(epg);
            }
        }
        epgAdapter = new EpgAdapter(this,
                R.layout.row_epg_channel,
                epgArrayList);
    }

    // information about the current programme
    private void setLiveTVInfoBar(EPGEvent epg_event) {
        // A null event leaves the previous text in place.
        if (epg_event != null) {
            epg_current_programme_name.setText(epg_event.getProgramme_title());
            live_current_epg_description.setText(epg_event.getProgramme_desc());

            String start_time = simpleDateFormat.format(epg_event.getStart_time());
            String end_time = simpleDateFormat.format(epg_event.getEnd_time());
            epg_current_programme_time.setText(start_time + " - " + end_time);
        }
    }

    /**
     * Switches between the two layouts by moving three guidelines. Full screen puts them at 0, 1
     * and 0, and the split view at 0.1, 0.4 and 0.65. Cloning first keeps every other constraint
     * of the container unchanged.
     */
    private void setFullScreen(boolean activate) {
        fullScreen = activate;
        ConstraintSet set = new ConstraintSet();
        set.clone(fullContainerLayout);
        if (activate) {
            set.setGuidelinePercent(R.id.guideline, 0);
            set.setGuidelinePercent(R.id.guideline1, 1f);
            set.setGuidelinePercent(R.id.guideline2, 0f);
        } else {
            set.setGuidelinePercent(R.id.guideline, 0.1f);
            set.setGuidelinePercent(R.id.guideline1, 0.4f);
            set.setGuidelinePercent(R.id.guideline2, 0.65f);
        }
        set.applyTo(fullContainerLayout);
        // The side padding of 10 px is removed in full screen and put back in the split view.
        if (activate) rl_upper.setPadding(0,0,0 ,0);
        else rl_upper.setPadding(10,0,10 ,0);
    }

    /**
     * Touch devices only: a tap in the split view enters full screen; in full screen it shows the
     * banner if hidden, or hides it and leaves full screen if shown.
     */
    private void handleUpperClick(View view) {
        if (!Utils.checkIsTelevision(this)) {
            if (fullScreen) {
                if (channelScreenLayout.getVisibility() == View.VISIBLE) {
                    hideChannelScreenPanels();
                    setFullScreen(false);
                } else {
                    showBannerFooterScreenDelay(currentPlayingChannel);
                }
            } else {
                setFullScreen(true);
            }
        }
    }

    private void hideChannelScreenPanels() {
        channelScreenLayout.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
    }

    /**
     * Releases the player before finishing so the stream does not keep playing as the activity
     * closes.
     */
    private void handleBackClick(View view) {
        exoPlayerFragment.releasePlayer();
        finish();
    }

    /**
     * The receiver is registered before the service starts, so the service's first broadcast can
     * already be received.
     */
    private void refreshChannelData(View view) {
        controlHandlers();
        startService(new Intent(this, EpgDownloadService.class));
    }

  // a recording ends by being paused; the temp file then gets its final name
  private void finishRecordedFile(String path, String name) {
        // Renames the file with the .temp suffix to the chosen .ts name and tells the user the
        // recording has finished.
        final File file = new File(path, name + ".temp");
        file.renameTo(new File(path, name));
        Toasty.info(this, getString(R.string.record_finish)).show();
  }


    /**
     * Both fields must be filled in; the duration is read as whole minutes. Example: 30 minutes
     * gives 30 * 60 * 1000 = 1,800,000 ms before the download is paused.
     */
    private void saveRecording(EditText edtFileName, EditText edtTime, int clickPos, View view)  {
        if (TextUtils.isEmpty(edtFileName.getText())) {
            Toasty.warning(this, getString(R.string.enter_file_name)).show();
        } else if (TextUtils.isEmpty(edtTime.getText())) {
            Toasty.error(this, getString(R.string.error_duration)).show();
        }  else {
            Toasty.success(this, getString(R.string.record_started)).show();
            int timeToInt = Integer.valueOf(edtTime.getText().toString());
            final String url = channelList.get(clickPos).getLiveTVModel().getUrl(user);
            final String item = edtFileName.getText().toString();

            final String name = item + ".ts";
            final String root_dir = Utils.getRootDirPath(LiveEpgActivity.this);
            final int completionDelay = timeToInt * 60 * 1000;

            // The downloader is set up again on each recording with 30-second read and connect
            // timeouts.
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setReadTimeout(30_000).setConnectTimeout(30_000).build();
            PRDownloader.initialize(getApplicationContext(), config);

            // The returned id is the handle that the delayed pause below uses to stop this
            // download.
            int downloadReq = PRDownloader.download(url, root_dir, name).build()
                            .setOnStartOrResumeListener(() -> {
                            })
                            .setOnPauseListener(() -> finishRecordedFile(root_dir, name))
                            .setOnCancelListener(() -> {
                            })
                            .setOnProgressListener(progress -> {
                            })
                    .start(new OnDownloadListener() {
                        @Override public void  onDownloadComplete() {}
                        @Override
                        public void onError(com.downloader.Error error) {
                            // A failed download shows an error toast; the pause timer is still
                            // posted.
                            Toasty.error(LiveEpgActivity.this, getString(R.string.record_error)).show();
                        }
                    });

            // stop the recording after the chosen number of minutes
            new Handler().postDelayed(() -> PRDownloader.pause(downloadReq), completionDelay);
            recordDialog.dismiss();
        }
    }

    private void closeRecordDialog(View view) {
        recordDialog.dismiss();
    }

    /**
     * Finds the first channel whose name equals the chosen one exactly and selects it in the grid
     * without playing it. With no match, channel_pos keeps its old value and that channel is
     * selected again.
     */
    private void chooseSearchedChannel( final Dialog dialog, final Channel channel) {
        dialog.dismiss();

        for (int i = 0; i < channelList.size(); i++) {
            if (channel.getName().equals(
                    channelList.get(i).getLiveTVModel().getName()
            )) {
                channel_pos = i;
                break;
            }
        }

        currentPlayingChannel = channelList.get(channel_pos);
        this.epg_view.selectCurrentSelected(currentPlayingChannel);
    }

    /**
     * Orders by String.compareTo on the channel names, which is case-sensitive, so every uppercase
     * initial sorts before any lowercase one.
     */
    private static int compareChannelNames(LiveChannelWithEpgModel channel, LiveChannelWithEpgModel channel1) {
        return channel.getLiveTVModel().getName().compareTo(channel1.getLiveTVModel().getName());
    }

    /**
     * Puts the fragment into player_view, replacing any fragment already there; commit schedules
     * the transaction rather than running it at once.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.player_view, fragment);
        fragmentTransaction.commit();
    }
}
