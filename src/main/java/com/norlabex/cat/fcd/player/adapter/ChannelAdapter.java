/*
 * Lists channels with a one-based number, a name, an icon loaded by Picasso and a favorite marker.
 * The number's background is highlighted when the row matches the lastPos field of the hosting
 * activity, which the adapter checks for two known activity types. setChannelList swaps the list
 * and redraws. Because getCount reads the same field, the row count follows the swapped list.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.ListChannelLiveActivity;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelNewActivity;
import com.norlabex.cat.fcd.player.model.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<Channel> {
    public final LayoutInflater layoutInflater;
    public final int itemLayoutId;
    /**
     * Host context. getView compares it against the two activity types to find the selected
     * position.
     */
    public Context context;
    /**
     * Current channel list, replaced by setChannelList. getCount and getView both read it.
     */
    public List channels;
    public ViewHolder viewHolder;

    public ChannelAdapter(Context ctx, int itemLayoutId, List<Channel> channels) {
        super(ctx, itemLayoutId, channels);
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.channels = channels;
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.viewHolder = new ViewHolder();
            // getContext returns the context given to the super constructor.
            context = getContext();
            convertView = this.layoutInflater.inflate(this.itemLayoutId, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.idText = (TextView) convertView.findViewById(R.id.txtId);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorits);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row numbers come from the position, so position 0 shows 1.
        viewHolder.idText.setText(String.valueOf(position + 1));
        viewHolder.nameText.setText(((Channel) channels.get(position)).getName());

        try {
            // The error drawable replaces an icon that fails to download. Exceptions thrown while
            // starting the load are logged and the icon is left untouched.
            Picasso.get().load(((Channel) channels.get(position)).getStream_icon())
                .error(R.drawable.icon_picture).into(viewHolder.iconImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Visibility is set in both cases, because a recycled row may still show the previous
        // channel's state.
        if (!((Channel) channels.get(position)).isIs_favorite()) {
            viewHolder.favoriteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        }

        // Highlight the number of the channel that is currently selected in the hosting activity
        try {
            // Only these two activity types carry lastPos. For any other host, the background is
            // left as it was.
            if (context instanceof LiveChannelNewActivity) {
                if (((LiveChannelNewActivity) context).lastPos == position) {
                    // A row whose position equals lastPos gets the selected shape; every other row
                    // is reset to the plain one.
                    viewHolder.idText.setBackground(context.getResources().getDrawable(R.drawable.roundcorner_selected));
                } else {
                    viewHolder.idText.setBackground(context.getResources().getDrawable(R.drawable.roundcorner));
                }
            } else if (context instanceof ListChannelLiveActivity) {
                if (((ListChannelLiveActivity) context).lastPos == position) {
                    viewHolder.idText.setBackground(context.getResources().getDrawable(R.drawable.roundcorner_selected));
                } else {
                    viewHolder.idText.setBackground(context.getResources().getDrawable(R.drawable.roundcorner));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return convertView;
    }


    public static class ViewHolder {
        public TextView nameText;
        public TextView idText;
        public ImageView iconImage;
        public ImageView favoriteIcon;
    }

    public void setChannelList(List<Channel> channels) {
        this.channels = channels;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the field rather than the superclass list, so the count follows setChannelList.
        return channels.size();
    }
}
