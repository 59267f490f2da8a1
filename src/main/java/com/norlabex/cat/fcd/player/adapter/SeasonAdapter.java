/*
 * Lists the seasons of one series, each row showing the season name and a cover image. Rows are
 * recycled through a ViewHolder kept as the row's tag. A season without its own cover shows the
 * series cover instead, loaded through Picasso with a not-found image as the fallback.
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
import com.norlabex.cat.fcd.player.model.Season;
import com.norlabex.cat.fcd.player.model.Series;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeasonAdapter extends ArrayAdapter<Season> {
    public final LayoutInflater inflater;
    public final int layoutId;
    public final List items;
    /**
     * Supplies the cover for any season whose own cover is null or empty.
     */
    public final Series series;
    public ViewHolder holder;
    public SeasonAdapter(Context context, int resource, List<Season> objects, Series series) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        items = objects;
        this.series = series;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.nameView = convertView.findViewById(R.id.txtName);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
        }
        holder.nameView.setText(((Season) items.get(position)).getName());
        try {
            // Example: a season with cover "" takes series.getCover(), while a season with a
            // non-empty cover keeps its own.
            String cover = ((Season) items.get(position)).getCover()!=null&&!((Season) items.get(position)).getCover().equalsIgnoreCase("") ?
                    ((Season) items.get(position)).getCover() : series.getCover();
            // If the chosen cover is an empty string, Picasso throws while the request is built,
            // and the catch below loads the not-found drawable directly instead.
            try {
                Picasso.get()
                        .load(cover)
                        .error(R.drawable.img_not_found)
                        .into(holder.iconView);
            } catch (Exception e) {
                Picasso.get()
                        .load(R.drawable.img_not_found)
                        .error(R.drawable.img_not_found)
                        .into(holder.iconView);
            }
        }catch (Exception e){
            // Reached when picking the cover throws, for example with a null series; the exception
            // is printed and the row is returned with only its name updated.
            e.printStackTrace();
        }



        return convertView;
    }
    public static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
