/*
 * Binds SeriesModel items to tv_item_vod cells with the stream icon, name and rating. selectItem
 * marks one position and rebinds all cells so that cell's container can request focus when it is
 * bound. setData swaps the list reference and rebinds, and getList returns the list currently in
 * use.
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

import tv.vol2.fatcattv.models.SeriesModel;

public class SeriesGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SeriesModel> datas;
    private ConstraintLayout main_lay;
    private RoundedImageView movie_image;
    private TextView movie_title;
    private TextView txt_rating;
    /**
     * -1 means no focus request is pending.
     */
    private int selected_pos = -1;
    private int width = 0, height = 0;

    public SeriesGridAdapter(Context context, List<SeriesModel> itemList) {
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

        movie_title = v.findViewById(R.id.txt_name);
        movie_image = v.findViewById(R.id.image_vod);
        txt_rating = v.findViewById(R.id.txt_rating);

        SeriesModel series = datas.get(position);
        // A null or empty icon URL loads default_bg directly. A real URL shows default_bg while
        // loading and if the load fails.
        if (series.getStream_icon() != null && !series.getStream_icon().equals("")) {
            Picasso.get().load(series.getStream_icon()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(movie_image);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(movie_image);
        }

        movie_title.setText(series.getName());
        // String.valueOf turns the rating into text before it reaches setText.
        txt_rating.setText(String.valueOf(series.getRating()));

        // The selected cell requests focus once. Binding it resets selected_pos to -1, so a later
        // rebind will not steal focus again.
        if (selected_pos == position) {
            main_lay.requestFocus();
            selected_pos = -1;
        }
        return v;
    }

    /**
     * For example, selectItem(2) stores 2 and calls notifyDataSetChanged, and the next getView for
     * position 2 takes focus. A position that is never bound keeps the request pending.
     */
    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself rather than a copy, and rebinds every visible cell.
     */
    public void setData(List<SeriesModel> itemList){
        datas = itemList;
        notifyDataSetChanged();
    }

    public List<SeriesModel> getList() {
        return datas;
    }
}
