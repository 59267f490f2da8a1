/*
 * Lists favorite channels with a name and an icon, using a fixed row layout rather than one passed
 * in. Icons are loaded by Glide with both disk and memory caching turned off, so each bind fetches
 * the icon again; a placeholder shows meanwhile and on error. The channel list is kept as given
 * and read directly by position.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Channel;

import java.util.List;

public class FavLiveAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Channel> listStorage;
    private Context context;


    public FavLiveAdapter(Context context, List<Channel> customizedListView) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Count comes straight from the given list.
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            // Inflating with the parent but without attaching lets the row take its layout
            // parameters from the list.
            convertView = layoutInflater.inflate(R.layout.fav_live_list, parent, false);

            listViewHolder.nameText = (TextView) convertView.findViewById(R.id.list_app_name);
            listViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.app_icon);

            convertView.setTag(listViewHolder);

        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }


        listViewHolder.nameText.setText(listStorage.get(position).getName());
        try {

            // Turning off both caches means a changed icon at the same address shows on the next
            // bind, at the cost of a fresh download each time.
            RequestBuilder requestBuilder = Glide
                .with(context)
                .load(((listStorage.get(position).getStream_icon()))).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.icon_picture)
                .error(R.drawable.icon_picture);
            requestBuilder.into(listViewHolder.iconImage);
        } catch (Exception e) {
            // If building the request throws, the placeholder drawable is loaded instead.
            Glide.with(context).load(R.drawable.icon_picture).into(listViewHolder.iconImage);

        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameText;
        public ImageView iconImage;
    }

}
