/*
 * Lists series episodes, each row showing a title and a poster loaded by Picasso. The poster comes
 * from the episode's own image if it has one, else from the default image given to the
 * constructor, else from a fixed URL. Any failure shows a not-found drawable.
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
import com.norlabex.cat.fcd.player.model.Episode;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeAdapter extends ArrayAdapter<Episode> {
    public final int itemLayoutId;
    public final List episodes;
    public final LayoutInflater layoutInflater;
    public ViewHolder viewHolder;
    /**
     * Fallback poster for episodes without an image. It may be empty, in which case the fixed URL
     * is used instead.
     */
    public final String defaultImage;

    public EpisodeAdapter(Context context, int itemLayoutId, List<Episode> episodes, String defaultImage) {
        super(context, itemLayoutId, episodes);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.episodes = episodes;
        this.defaultImage = defaultImage;
    }

    /**
     * A null list counts as empty instead of failing.
     */
    @Override
    public int getCount() {
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The default image is the starting value on every bind, so one episode's image never
        // carries over to the next row.
        String loadedImage = defaultImage;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.layoutInflater.inflate(this.itemLayoutId, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.posterImage = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleText.setText(((Episode) episodes.get(position)).getTitle());
        try {
            // The episode's own image wins when it is non-null and not empty. Otherwise an empty
            // default falls to the fixed URL; a non-empty default is kept.
            if (((Episode) episodes.get(position)).getInfo().getMovie_image() != null && !((Episode) episodes.get(position)).getInfo().getMovie_image().equalsIgnoreCase(""))
                loadedImage = ((Episode) episodes.get(position)).getInfo().getMovie_image();
            else if (loadedImage.isEmpty())
                loadedImage = "https://image.example/poster.png";
            // If the load call itself throws, the not-found drawable is shown instead.
            try {

                Picasso.get().load(loadedImage).error(R.drawable.img_not_found).into(viewHolder.posterImage);
            } catch (Exception e) {
                Picasso.get().load(R.drawable.img_not_found).error(R.drawable.img_not_found).into(viewHolder.posterImage);
            }
        } catch (Exception e) {
            // Reached when reading the episode or its info throws, for example when the info is
            // null; the poster falls back to the not-found drawable.
            e.printStackTrace();
            Picasso.get().load(R.drawable.img_not_found).error(R.drawable.img_not_found).into(viewHolder.posterImage);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public ImageView posterImage;
    }

}
