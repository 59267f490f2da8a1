/*
 * Untitled dialog that lists channels, filters them by name as the user types, and reports a tap
 * or long press on a row to a DialogSearchListener. EPGChannels keeps the full list from the
 * constructor, and search_models always holds the list the adapter currently shows. Each text
 * change rebuilds search_models and the adapter together, so row positions index search_models
 * correctly. A tap calls OnSearchClick and a long press calls OnSearchFavClick; neither dismisses
 * the dialog.
 */
package com.norlabex.cat.fcd.player.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.ChannelAdapter;
import com.norlabex.cat.fcd.player.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class SearchDlg extends Dialog implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public final Context context;
    public final DialogSearchListener listener;

    private EditText search_txt;
    private List<Channel> search_models;
    /**
     * This is the caller's list itself, not a copy, and every search uses it as the unfiltered
     * source.
     */
    private List<Channel> EPGChannels;
    private ListView search_list;
    private ChannelAdapter adapter;


    public SearchDlg (@NonNull Context context,
                       List<Channel> EPGChannels,
                       DialogSearchListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.EPGChannels = EPGChannels;
        //custom dialog
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_search);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        search_txt = (EditText)findViewById(R.id.search_txt);
        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchChannels(search_txt.getText().toString());
            }
        });

        // Starts as the same list the adapter shows, so clicks before any typing look up rows in
        // the full list.
        search_models = EPGChannels;

        search_list = (ListView)findViewById(R.id.search_list);
        adapter = new ChannelAdapter(context, R.layout.row_channnel, EPGChannels);
        search_list.setOnItemClickListener(this);
        search_list.setOnItemLongClickListener(this);
        search_list.setAdapter(adapter);
    }


    /**
     * Matches a substring of the channel name, ignoring case, and keeps the original order. For
     * example, key "news" keeps "BBC News" and "Newsline" but drops "Sport". A null or empty key
     * brings back the full list. A new adapter is made each time rather than updating the old one.
     */
    private void searchChannels(String key) {
        if (key != null && !key.isEmpty()) {
            search_models = new ArrayList<>();
            for (int i=0; i<EPGChannels.size(); i++) {
                Channel channel = EPGChannels.get(i);
                if (channel.getName().toLowerCase().contains(key.toLowerCase())) {
                    search_models.add(channel);
                }
            }
        } else {
            search_models = EPGChannels;
        }

        adapter = new ChannelAdapter(context, R.layout.row_channnel, search_models);
        search_list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Channel ch = search_models.get(i);
        listener.OnSearchClick(this, ch);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        Channel ch = search_models.get(i);
        listener.OnSearchFavClick(this, ch);
        // Returning true consumes the long press, so the ListView does not also fire onItemClick
        // for it.
        return true;
    }


    public interface DialogSearchListener{
        void OnSearchClick(Dialog dlg, Channel channel);
        void OnSearchFavClick(Dialog dlg, Channel channel);
    }

}
