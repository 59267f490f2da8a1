/*
 * Shows movies in a list view, one row each with the name, an icon loaded by Picasso and a star
 * for favorites. Rows are recycled through a ViewHolder stored in each view's tag.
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
import com.norlabex.cat.fcd.player.model.Movie;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MovieAdapter extends ArrayAdapter<Movie> {

    public final LayoutInflater inflater;
    /**
     * Raw list, read with casts in getView; it is the same list passed to the ArrayAdapter
     * superclass.
     */
    public final List movies;
    public final int layoutResource;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it refers to the
     * current row only during that call.
     */
    public ViewHolder holder;

    public MovieAdapter(Context context, int layoutResource, List<Movie> movies) {
        super(context, layoutResource, movies);
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.layoutResource = layoutResource;
        this.movies = movies;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            this.holder = new ViewHolder();

            convertView = this.inflater.inflate(this.layoutResource, null);

            this.holder.nameText = convertView.findViewById(R.id.txtName);
            this.holder.icon = convertView.findViewById(R.id.icon);
            this.holder.star = convertView.findViewById(R.id.star);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        this.holder.nameText.setText(((Movie) this.movies.get(position)).getName());
        // Load errors show the not-found image through Picasso; an exception from the request
        // itself, such as Picasso rejecting an empty path, loads that image directly.
        try {
            Picasso.get().load(((Movie) this.movies.get(position)).getStream_icon()).error(R.drawable.img_not_found).into(this.holder.icon);
        } catch (Exception io) {
            Picasso.get().load(R.drawable.img_not_found).error(R.drawable.img_not_found).into(this.holder.icon);
            io.printStackTrace();
        }
        // Visibility is set in both branches because a recycled row may still show the star of its
        // previous movie.
        if (((Movie) this.movies.get(position)).isIs_favorite()) {
            this.holder.star.setVisibility(View.VISIBLE);
        } else {
            this.holder.star.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameText;
        public ImageView star;
        public ImageView icon;
    }
}
