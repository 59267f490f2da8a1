package com.norlabex.cat.fcd.player.activity.home;

import android.os.Bundle;
import android.widget.EditText;

import com.norlabex.cat.fcd.player.R;
import com.zalvilor.tv.fatcatlauncher.MainActivity;

/**
 * Home of the fourth theme, opened once live, movies and series are loaded: the zip code weather,
 * the player's menu row and the favourite channels above the home menu and rows.
 */
public class HomeNewActivity extends MainActivity {
    public EditText zipCodeEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zipCodeEdit = findViewById(R.id.edit_zip);
        bindZip(zipCodeEdit, new HomeNewZipWatcher(this));
    }

    public static void fetchZipWeather(HomeNewActivity activity, String zip) {
        activity.loadWeather(zip);
    }
}
