/*
 * Shows series as rows of name, cover and a favorite star. getView reuses recycled rows through a
 * ViewHolder kept as the row's tag, loads each cover through Picasso with a not-found image on
 * failure, and sets the star from the series' favorite flag.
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
import com.norlabex.cat.fcd.player.model.Series;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeriesAdapter extends ArrayAdapter<Series> {
    public final LayoutInflater inflater;
    public final int layoutId;
    public final List items;
    public ViewHolder holder;
    public SeriesAdapter(Context context, int resource, List<Series> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.nameView = convertView.findViewById(R.id.txtName);
            holder.coverView = convertView.findViewById(R.id.icon);
            holder.starView = convertView.findViewById(R.id.star);
            convertView.setTag(holder);
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
        }
        holder.nameView.setText(((Series) items.get(position)).getName());
        // A failed download shows img_not_found through error(); an exception thrown while
        // building the request, such as for an empty cover path, is handled by the catch, which
        // loads that same drawable directly.
        try {
            Picasso.get()
                    .load(((Series) items.get(position)).getCover())
                    .error(R.drawable.img_not_found)
                    .into(holder.coverView);
        } catch (Exception e) {
            Picasso.get()
                    .load(R.drawable.img_not_found)
                    .error(R.drawable.img_not_found)
                    .into(holder.coverView);
            e.printStackTrace();
        }
        // Both branches set visibility because a recycled row may still show the star of a
        // favorite series bound to it earlier; GONE also frees the star's space in the layout.
        if(!((Series) items.get(position)).isIs_favorite()){
            holder.starView.setVisibility(View.GONE);
        }else{
            holder.starView.setVisibility(View.VISIBLE);
        }



        return convertView;
    }
    public static class ViewHolder {
        public TextView nameView;
        public ImageView coverView;
        public ImageView starView;
    }
}
