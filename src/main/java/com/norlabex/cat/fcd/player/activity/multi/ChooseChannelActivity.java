/*
 * Shows a full-screen dialog with two lists: live categories on one side and the channels of the
 * chosen category on the other, both read from MasterMindsApp. Clicking a category replaces the
 * channel list, and clicking a channel closes the dialog and passes that channel to the listener
 * given through setSelectChannelListener. That listener has to be set before a channel row is
 * clicked, since onChannelSelected calls it directly.
 */
package com.norlabex.cat.fcd.player.activity.multi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.CategoryLiveAdapter;
import com.norlabex.cat.fcd.player.adapter.ChannelAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.User;

import java.util.ArrayList;
import java.util.List;

public class ChooseChannelActivity extends DialogFragment {
    public ListView categoryListView;
    public ListView channelListView;
    /**
     * Holds the list the channel adapter was last built from, so a row position here always
     * matches the visible row.
     */
    public List<Channel> channels;
    public List<LiveCategory> liveCategories = new ArrayList<>();

    private void onCategorySelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes liveCategories directly because the category adapter was built
        // from that same list in get_live_categories.
        getLiveChannels(this.liveCategories.get(position).getCategory_id());
    }

    private void onChannelSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The dialog is dismissed first and the listener then receives the channel at the clicked
        // position in the current channels list.
        dismiss();
        selectChannelListener.onSelected(channels.get(position));
    }

    public static ChooseChannelActivity newInstance(User user){
        return new ChooseChannelActivity();
    }

    public void getLiveChannels(int categoryId) {
        // Special category ids: 2000 all live channels, 3000 favourites, 1000 recent
        if (categoryId == 2000) {
            this.channels = MasterMindsApp.getLiveChannels();
        } else if (categoryId == 3000) {
            this.channels = MasterMindsApp.getFavChannels();
        } else if (categoryId == 1000) {
            this.channels = MasterMindsApp.getRecentChannels();
        } else {
            this.channels = MasterMindsApp.getChannelsByCategory(categoryId);
        }
        // A new adapter is set on each call, so the list shows the channels just loaded for the
        // chosen category.
        this.channelListView.setAdapter(new ChannelAdapter(getContext(), R.layout.row_channnel, this.channels));
    }

    public void get_live_categories() {
        this.liveCategories = MasterMindsApp.getLiveCategories();

        this.categoryListView.setAdapter(new CategoryLiveAdapter(getContext(), R.layout.row_category_live, this.liveCategories));
    }

    public interface SelectChannel {
        void onSelected(Channel channel);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog window is created, for the full-screen
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_channel, container);
        this.categoryListView = (ListView) view.findViewById(R.id.rvCategory);
        this.channelListView = (ListView) view.findViewById(R.id.rvChannel);
        // Runs only after categoryListView has been looked up, because it sets the adapter on that
        // view.
        get_live_categories();

        this.categoryListView.setOnItemClickListener(this::onCategorySelected);
        this.channelListView.setOnItemClickListener(this::onChannelSelected);
        return view;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }


    private SelectChannel selectChannelListener;

    public void setSelectChannelListener(SelectChannel listener) {
        this.selectChannelListener = listener;
    }
}
