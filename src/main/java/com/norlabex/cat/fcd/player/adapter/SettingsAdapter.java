/*
 * Shows each Category as a single image row: a remote image when the category has one, otherwise
 * the category's own drawable resource. Rows are recycled through a ViewHolder stored as the row's
 * tag.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Category;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<Category> {
    public final LayoutInflater inflater;
    public final int layoutId;
    /**
     * Read by position in getView; it is the same list given to the superclass, so both see the
     * same entries.
     */
    public final ArrayList categories;
    public ViewHolder holder;
    public SettingsAdapter(Context context, int resource, ArrayList<Category> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        categories = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.iconView = convertView.findViewById(R.id.iconCategoryLive);
            convertView.setTag(holder);
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
        }

        // Null and empty image strings both skip Picasso, which would throw on an empty path, and
        // go straight to the icon resource.
        if(((Category) categories.get(position)).getImage()!=null && !((Category) categories.get(position)).getImage().isEmpty()) {
            try {
                // Memory and disk caches are both skipped on lookup, so every bind fetches the
                // image from the network again; a failed fetch shows the category's icon resource
                // via error().
                Picasso.get()
                        .load(((Category) categories.get(position)).getImage())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .error(((Category) categories.get(position)).getIcon())
                        .into(holder.iconView);

            } catch (Exception e) {
                holder.iconView.setImageResource(((Category) categories.get(position)).getIcon());
                e.printStackTrace();
            }
        }
        else{
            holder.iconView.setImageResource(((Category) categories.get(position)).getIcon());
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
    }
}
