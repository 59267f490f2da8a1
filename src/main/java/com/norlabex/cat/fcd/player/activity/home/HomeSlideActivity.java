/*
 * Builds the fifth theme's home on top of the launcher's MainActivity. The layout comes from
 * getLayoutId, and onCreate hands the zip field and a HomeSlideZipWatcher to bindZip. It then
 * fills the slider with five banner slides taken from the saved configuration's icons.
 * fetchZipWeather is a static way in that passes a zip code to the inherited loadWeather.
 */
package com.norlabex.cat.fcd.player.activity.home;

import android.os.Bundle;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.MySliderAdapter;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Icons;
import com.norlabex.cat.fcd.player.model.MySliderList;
import com.zalvilor.tv.fatcatlauncher.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the fifth theme: the configuration's banners in a slider, the zip code weather and the
 * player's menu row above the home menu and rows.
 */
public class HomeSlideActivity extends MainActivity {
    public EditText zipCodeEdit;
    public ViewPager2 slider;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zipCodeEdit = findViewById(R.id.edit_zip);
        bindZip(zipCodeEdit, new HomeSlideZipWatcher(this));

        List<MySliderList> slides = new ArrayList<>();
        Configuration configuration = prefHelper.getConfiguration();
        // With no saved configuration the slide list stays empty, and the adapter below still gets
        // that empty list.
        if (configuration != null) {
            Icons icons = configuration.getIcons();
            // Slides are numbered 1 to 5 in banner order, and each pairs a banner with its
            // matching banner_url value.
            slides.add(new MySliderList(1, icons.getBanner(), icons.getBanner_url()));
            slides.add(new MySliderList(2, icons.getBanner2(), icons.getBanner_url2()));
            slides.add(new MySliderList(3, icons.getBanner3(), icons.getBanner_url3()));
            slides.add(new MySliderList(4, icons.getBanner4(), icons.getBanner_url4()));
            slides.add(new MySliderList(5, icons.getBanner5(), icons.getBanner_url5()));
        }
        slider = findViewById(R.id.slider);
        // The adapter also receives the slider itself and the saved user along with the slides.
        slider.setAdapter(new MySliderAdapter(this, slides, slider, prefHelper.getSharedPreferenceUser()));
    }

    public static void fetchZipWeather(HomeSlideActivity activity, String zip) {
        activity.loadWeather(zip);
    }
}
