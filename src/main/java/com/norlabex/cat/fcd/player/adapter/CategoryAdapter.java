/*
 * Lists live categories as numbered rows for LiveChannelNewActivity. The row whose position
 * matches that activity's selectedCategory gets a highlighted number background. Rows are recycled
 * through a tagged ViewHolder, and the icon and favourite views are always hidden.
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
import com.norlabex.cat.fcd.player.activity.live.LiveChannelNewActivity;
import com.norlabex.cat.fcd.player.model.LiveCategory;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<LiveCategory> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    public Context context;
    public CategoryAdapter.ViewHolder holder;

    public CategoryAdapter(Context context, int resource, List<LiveCategory> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
        this.context = context;
    }

    /**
     * Counts the list given to the constructor, which is the same list held by the ArrayAdapter
     * superclass.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new CategoryAdapter.ViewHolder();
            // Refreshed from the adapter on each inflate; the highlight check below casts it to
            // LiveChannelNewActivity.
            context = getContext();
            convertView = inflater.inflate(layoutResource, null);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.name.setSingleLine(true);
            holder.id = convertView.findViewById(R.id.txtId);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.favorite = convertView.findViewById(R.id.favorits);
            convertView.setTag(holder);
        } else {
            holder = (CategoryAdapter.ViewHolder) convertView.getTag();
        }

        // Numbers are 1-based, so position 0 shows 1.
        holder.id.setText(String.valueOf(position + 1));
        holder.name.setText(((LiveCategory) items.get(position)).getCategory_name());
        holder.icon.setVisibility(View.GONE);
        holder.favorite.setVisibility(View.GONE);

        try {
            // The context must be a LiveChannelNewActivity, and the catch covers only missing
            // resources, so any other exception from this block propagates. Both backgrounds are
            // set explicitly so that a recycled row loses an old highlight.
            if(((LiveChannelNewActivity)context).selectedCategory == position) {
                holder.id.setBackground(context.getResources().getDrawable(R.drawable.roundcorner_selected));
            } else {
                holder.id.setBackground(context.getResources().getDrawable(R.drawable.roundcorner));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView id;
        public ImageView icon;
        public ImageView favorite;
    }
}
