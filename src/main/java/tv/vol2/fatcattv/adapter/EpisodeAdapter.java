/*
 * Binds Episode items to tv_item_vod cells showing a poster, title and rating. selectItem stores a
 * pending position and rebinds all cells. When that position's cell is bound, its container
 * requests focus and the pending position is cleared. setData swaps the list reference and
 * rebinds, and getList returns the list currently in use.
 */
package tv.vol2.fatcattv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norlabex.cat.fcd.player.R;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import com.norlabex.cat.fcd.player.model.Episode;

/**
 * Episode grid adapter: the episodes of all seasons in one list, each under its own title.
 */
public class EpisodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Episode> datas;
    private ConstraintLayout main_lay;
    private RoundedImageView movie_image;
    private TextView movie_title;
    private TextView txt_rating;
    /**
     * -1 means no focus request is pending.
     */
    private int selected_pos = -1;
    private int width = 0, height = 0;

    public EpisodeAdapter(Context context, List<Episode> itemList) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        datas = itemList;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.tv_item_vod, viewGroup, false);
        }
        main_lay = v.findViewById(R.id.main_lay);
        // The item container stays focusable, as in the layout, so the selected position below can take focus.
        main_lay.setFocusable(true);
        movie_title = v.findViewById(R.id.txt_name);
        movie_image = v.findViewById(R.id.image_vod);
        txt_rating = v.findViewById(R.id.txt_rating);

        Episode episode = datas.get(position);
        // A null or empty image URL loads default_bg directly. A real URL shows default_bg while
        // loading and again if the load fails.
        if (episode.getInfo().getMovie_image() != null && !episode.getInfo().getMovie_image().equals("")) {
            Picasso.get().load(episode.getInfo().getMovie_image()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(movie_image);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(movie_image);
        }

        movie_title.setText(episode.getTitle());
        txt_rating.setText(episode.getInfo().getRating());

        // selectItem focuses one position once: the selection is cleared when that row is bound.
        if (selected_pos == position) {
            main_lay.requestFocus();
            selected_pos = -1;
        }
        return v;
    }

    /**
     * For example, selectItem(4) sets the pending position and calls notifyDataSetChanged. The
     * getView call for position 4 then requests focus and resets it to -1. If cell 4 is off screen
     * and not bound, the request waits until it is.
     */
    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, not a copy; a pending selection survives the swap.
     */
    public void setData(List<Episode> itemList){
        datas = itemList;
        notifyDataSetChanged();
    }

    public List<Episode> getList() {
        return datas;
    }
}
