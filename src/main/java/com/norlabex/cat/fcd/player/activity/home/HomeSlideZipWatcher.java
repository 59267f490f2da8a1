/*
 * TextWatcher bound to a HomeSlideActivity; it reads the activity's zipCodeEdit and prefHelper
 * fields directly instead of the Editable argument, and the other two callbacks do nothing.
 */
package com.norlabex.cat.fcd.player.activity.home;

import android.text.Editable;
import android.text.TextWatcher;

// Starts a lookup once five digits are entered and no zip code is saved yet
class HomeSlideZipWatcher implements TextWatcher {

    public final HomeSlideActivity activity;

    public HomeSlideZipWatcher(HomeSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts characters without checking that they are digits, and a non-empty saved zip code
        // stops the lookup.
        if(this.activity.zipCodeEdit.getText().toString().length()==5) {
            if(this.activity.prefHelper.getSharedPreferenceZipCode().isEmpty())
                HomeSlideActivity.fetchZipWeather(this.activity, this.activity.zipCodeEdit.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
