/*
 * Lists live categories for parental control, with each name shown beside an open icon for active
 * categories or a lock icon for the rest. Rows reuse a ViewHolder stored in the view's tag.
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
import com.norlabex.cat.fcd.player.model.LiveCategory;

import java.util.List;

public class CategoryParentalAdapter extends ArrayAdapter<LiveCategory> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    /**
     * Holds only the holder of the row bound most recently; each getView reassigns it.
     */
    public ViewHolder holder;

    public CategoryParentalAdapter(Context context, int resource, List<LiveCategory> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResource, null);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.lockIcon = convertView.findViewById(R.id.imgLock);
            holder.openIcon = convertView.findViewById(R.id.imgOpen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(((LiveCategory) items.get(position)).getCategory_name());

        // Both icons are set on every bind, one visible and one gone, so a recycled row never
        // keeps the previous category's lock state.
        if (((LiveCategory) items.get(position)).getActive()) {
            holder.openIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.openIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView lockIcon;
        public ImageView openIcon;
        public TextView name;
    }
}
