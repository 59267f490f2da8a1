package com.norlabex.cat.fcd.player.activity.home;

import android.os.Bundle;
import android.widget.EditText;

import com.norlabex.cat.fcd.player.R;
import com.zalvilor.tv.fatcatlauncher.MainActivity;

/**
 * Home on a TV: the zip code weather and every launcher row above the home menu and rows.
 */
public class HomeTVActivity extends MainActivity {
    public EditText zipCodeEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_tv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zipCodeEdit = findViewById(R.id.edit_zip);
        bindZip(zipCodeEdit, new HomeTVZipWatcher(this));
    }

    public static void fetchZipWeather(HomeTVActivity activity, String zip) {
        activity.loadWeather(zip);
    }
}
