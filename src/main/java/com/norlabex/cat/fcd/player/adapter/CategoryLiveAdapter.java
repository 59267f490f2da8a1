/*
 * Lists live categories as numbered rows and appends a channel count once channels are supplied
 * through setChannels. Three category ids take their counts from special sources: the recent and
 * favourite counts passed in by the caller, and the size of the full channel list. Any other
 * category is counted by scanning the channel list for a matching category id.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryLiveAdapter extends ArrayAdapter<LiveCategory> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    /**
     * The adapter's own copy of the channels, refilled by setChannels; while it is empty, rows
     * show names without counts.
     */
    public final ArrayList channels = new ArrayList<>();
    public ViewHolder holder;
    public int favoriteCount = 0;
    public int recentCount = 0;
    public CategoryLiveAdapter(Context context, int resource, List<LiveCategory> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
    }

    /**
     * Does a linear scan over all channels for each bound row. Any exception, such as an element
     * that is not a Channel, is printed and gives a count of 0.
     */
    private long countChannel(int categoryId) {
        long count = 0;
        try {
            for (Channel channel : (ArrayList<Channel>) channels) {
                if (channel.getCategory_id() == categoryId)
                    count++;
            }
        }
       catch (Exception e){
        e.printStackTrace();
        return 0;
       }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResource, null);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.number = convertView.findViewById(R.id.txtNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LiveCategory category = (LiveCategory) items.get(position);
        long count;
        // Until setChannels supplies at least one channel, every category, including the special
        // ones, shows only its name.
        if (channels.size() == 0) {
            holder.name.setText(category.getCategory_name());
        } else {
            if(category.getCategory_id() == 1000){ //Recent Channels
                count = recentCount;
            } else if(category.getCategory_id() == 2000){//All channels
                count = channels.size();
            } else if(category.getCategory_id() == 3000){ //Favorite Channels
                count = favoriteCount;
            }else {
                count = countChannel(category.getCategory_id());
            }
            // Example: a category named News with 3 matching channels shows "News [ 3 ] ".
            holder.name.setText(category.getCategory_name() + " [ " + count + " ] ");
        }
        holder.number.setText("" + (position + 1));

        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView number;
    }

    /**
     * Copies the given channels, replaces both special counts and redraws every row.
     */
    public void setChannels(List<Channel> channels, int favoriteCount,int recentCount) {
        this.channels.clear();
        this.channels.addAll(channels);
        this.favoriteCount = favoriteCount;
        this.recentCount = recentCount;
        notifyDataSetChanged();
    }
}
