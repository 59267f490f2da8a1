/*
 * Works like SearchDlg's filter-as-you-type channel search, but is built from
 * LiveChannelWithEpgModel entries and reports only taps, through its own one-method
 * DialogSearchListener. The constructor takes each entry's Channel into a private list that serves
 * as the unfiltered source. search_models holds the list the adapter currently shows, and
 * searchChannels replaces both on every text change. A tap passes the matching Channel to
 * OnSearchClick without dismissing the dialog.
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
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.List;

public class SearchEpgChannelDlg extends Dialog implements AdapterView.OnItemClickListener {

    public final Context context;
    public final DialogSearchListener listener;

    private EditText search_txt;
    private List<Channel> search_models;
    /**
     * Created here so the constructor loop can add to it; the dialog owns this list, so later
     * changes to the caller's list do not reach it.
     */
    private List<Channel> EPGChannels = new ArrayList<>();
    private ListView search_list;
    private ChannelAdapter adapter;


    public SearchEpgChannelDlg(@NonNull Context context,
                               List<LiveChannelWithEpgModel> EPGChannels,
                               DialogSearchListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Adds one Channel per input entry, in input order, so positions match the caller's list
        // until a filter is applied.
        for (LiveChannelWithEpgModel model : EPGChannels)
            this.EPGChannels.add(model.getLiveTVModel());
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

        search_models = this.EPGChannels;

        search_list = (ListView)findViewById(R.id.search_list);
        adapter = new ChannelAdapter(context, R.layout.row_channnel, this.EPGChannels);
        search_list.setOnItemClickListener(this);
        search_list.setAdapter(adapter);
    }

    /**
     * For example, key "sp" matches a channel named "ESPN" because both sides are lowercased
     * before contains(). A null or empty key shows the full list again.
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
        // i is a position in the adapter now shown, which is always built from search_models, so
        // the lookup returns the tapped row's channel.
        Channel ch = search_models.get(i);
        listener.OnSearchClick(this, ch);
    }


    public interface DialogSearchListener{
        void OnSearchClick(Dialog dlg, Channel channel);
    }

}
