/*
 * Loading screen that reads the media_type extra and starts the matching load of live, movie or
 * series data. For the live-based types it first starts the EPG download service when Realm holds
 * no EPGModel rows or the stored last EPG date is not today. The BaseActivity load methods report
 * back through onLiveLoaded, onVodLoaded and onSeriesLoaded. Each of these opens the next screen,
 * stops the dots animation and finishes this activity. onCreate must call bindViews before
 * bindData, because bindData writes to the views.
 */
package com.norlabex.cat.fcd.player.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.movie.MovieCategoriesActivity;
import com.norlabex.cat.fcd.player.activity.series.SeriesCategoriesActivity;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.EPGModel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.services.EpgDownloadService;
import com.norlabex.cat.fcd.player.utils.Utils;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.tajchert.sample.DotsTextView;

public class ConnectingActivity extends BaseActivity {

    /**
     * Replaced in bindData by the user stored in shared preferences.
     */
    public User user = new User();
    //Helper
    public SharedPreferenceHelper sharedPreferenceHelper;
    //Realm
    public Realm realm;

    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public DotsTextView dotsView;
    private String media_type;
    private TextView text_percent;
    private TextView text_connecting_to;
    private ProgressBar progressBar;

    @SuppressLint("SetTextI18n")
    private void bindData() {
        progressBar.setVisibility(View.GONE);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // Clears the newly connected flag in preferences each time this screen is created.
        sharedPreferenceHelper.setSharedPreferenceIsNewConnected(false);
        Configuration configuration = sharedPreferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
        }
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        realm = MasterMindsApp.realm;
        media_type = getIntent().getStringExtra("media_type");
        // A missing media_type extra makes this string switch throw a NullPointerException, and an
        // unknown value starts no load.
        switch (media_type) {
            case "server": {
                // In server mode the service is stopped and then started again, rather than only
                // started.
                if (realm.where(EPGModel.class).findAll().size() == 0 || !dateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate())) {
                    stopEpgService();
                    startEpgService();
                }
                text_connecting_to.setText(String.format(getString(R.string.connecting_to), "live".toUpperCase()));
                // Server mode passes true while the live modes pass false, and this branch does
                // not start the dots animation.
                getLiveStreamData(user, true, media_type);
                break;
            }
            case "epg":
            case "live":
            case "home_live": {
                // Unlike the server branch, this starts the service without stopping it first.
                if (realm.where(EPGModel.class).findAll().size() == 0 || !dateFormat.format(new Date()).equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferenceLastEpgDate())) {
                    startEpgService();
                }
                text_connecting_to.setText(String.format(getString(R.string.connecting_to), "live".toUpperCase()));
                dotsView.showAndPlay();
                getLiveStreamData(user, false, media_type);
                break;
            }
            case "movie": {
                text_connecting_to.setText(String.format(getString(R.string.connecting_to), "movie".toUpperCase()));
                dotsView.showAndPlay();
                getVodStreamData(user);
                break;
            }
            case "series": {
                text_connecting_to.setText(String.format(getString(R.string.connecting_to), "series".toUpperCase()));
                dotsView.showAndPlay();
                getSeriesStreamData(user);
                break;
            }
        }
    }

    private void bindViews() {
        text_connecting_to = findViewById(R.id.text_connecting_to);
        progressBar = findViewById(R.id.progressBar);
        text_percent = findViewById(R.id.text_percent);
        dotsView = findViewById(R.id.dots);
    }

    private void startEpgService() {
        startService(new Intent(this, EpgDownloadService.class));
    }

    @Override
    public final void onLiveLoaded(String typePage, boolean status) {
        if (status) {
            switch (typePage) {
                case "home_live": {
                    Intent intent = new Intent(ConnectingActivity.this, CategoryLiveActivity.class);
                    intent.putExtra("is_live", true);
                    startActivity(intent);
                    finish();
                    break;
                }
                case "epg":
                    Intent intent = new Intent(ConnectingActivity.this, CategoryLiveActivity.class);
                    intent.putExtra("is_live", false);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    if (sharedPreferenceHelper.getShredPreferenceThemePos() == 4) {
                        startActivity(new Intent(ConnectingActivity.this, HomeSlideActivity.class));
                    } else if (Utils.checkIsTelevision(this)) {
                        startActivity(new Intent(ConnectingActivity.this, HomeTVActivity.class));
                    } else {
                        startActivity(new Intent(ConnectingActivity.this, HomeActivity.class));
                    }
                    break;
            }
        } else {
            // On failure the EPG download is stopped and an error toast is shown; the activity
            // still finishes below without opening another screen.
            stopEpgService();
            Toasty.error(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
        }
        dotsView.hideAndStop();
        finish();
    }

    @Override
    public final void onVodLoaded() {
        // Opens the movie categories screen whatever the media_type.
        startActivity(new Intent(ConnectingActivity.this, MovieCategoriesActivity.class));
        dotsView.hideAndStop();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        bindViews();
        bindData();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Utils.FullScreenCall(this);
    }

    @Override
    public final void onSeriesLoaded() {
        // A series load that started in server mode leads to HomeNewActivity instead of the series
        // categories.
        if (media_type.equals("server")) {
            startActivity(new Intent(ConnectingActivity.this, HomeNewActivity.class));
        } else {
            startActivity(new Intent(ConnectingActivity.this, SeriesCategoriesActivity.class));
        }
        dotsView.hideAndStop();
        finish();
    }

    /**
     * Public, unlike startEpgService; on Android, stopping a service that is not running has no
     * effect.
     */
    public void stopEpgService() {
        stopService(new Intent(this, EpgDownloadService.class));
    }
}
