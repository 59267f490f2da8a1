/*
 * Shows channels as rows with a name and a logo in the layout resource given to the constructor.
 * Logos load through Picasso, which shows a placeholder drawable when loading fails.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CatchupChannelAdapter extends ArrayAdapter<Channel> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    /**
     * Holds only the holder of the row bound most recently; each getView reassigns it before use.
     */
    public ViewHolder holder;

    public CatchupChannelAdapter(Context context, int resource, List<Channel> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout attributes on the row's root element are
            // not applied.
            convertView = inflater.inflate(layoutResource, null);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(((Channel) items.get(position)).getName());
        try {
            // An exception while setting up the load is printed and the row keeps its name; the
            // view is returned either way.
            Picasso.get().load(((Channel) items.get(position)).getStream_icon())
                    .error(R.drawable.icon_picture).into(holder.icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView icon;
    }
}
