/*
 * Passes each edit of the channel search box to ListChannelLiveActivity.onSearchTextChanged, once
 * the search adapter exists.
 */
package com.norlabex.cat.fcd.player.activity.live;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class SearchTextWatcher implements TextWatcher {
    public final ListChannelLiveActivity activity;

    public SearchTextWatcher(ListChannelLiveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Edits made before searchAdapter is set are dropped; the whole current text is read from
        // the box rather than from the Editable, and focus is requested again so it stays on the
        // field.
        if (this.activity.searchAdapter != null) {
            Log.e("key", this.activity.searchEditText.getText().toString());
            ListChannelLiveActivity.onSearchTextChanged(this.activity, this.activity.searchEditText.getText().toString());
            this.activity.searchEditText.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
