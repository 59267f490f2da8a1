/*
 * Binds MovieModel items to tv_item_vod cells with the stream icon, name and rating. selectItem
 * marks one position and rebinds all cells so that cell's container can take focus when it is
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

import tv.vol2.fatcattv.models.MovieModel;

public class VodGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MovieModel> datas;
    private ConstraintLayout main_lay;
    private RoundedImageView movie_image;
    private TextView movie_title;
    private TextView txt_rating;
    /**
     * -1 means no focus request is pending.
     */
    private int selected_pos = -1;

    public VodGridAdapter(Context context, List<MovieModel> itemList) {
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

        MovieModel movie = datas.get(position);
        // A null or empty icon URL loads default_bg directly. A real URL uses default_bg as both
        // the loading and the error image.
        if (movie.getStream_icon() != null && !movie.getStream_icon().equals("")) {
            Picasso.get().load(movie.getStream_icon()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(movie_image);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(movie_image);
        }

        movie_title.setText(movie.getName());
        // The rating is handed to setText as returned, without conversion.
        txt_rating.setText(movie.getRating());

        // Focus moves to the cell chosen by selectItem. Binding that cell clears the choice, so
        // the focus request only fires once.
        if (selected_pos == position) {
            main_lay.requestFocus();
            selected_pos = -1;
        }

        return v;
    }

    /**
     * For example, selectItem(7) stores 7 and calls notifyDataSetChanged, and the getView call for
     * position 7 then requests focus. If that cell is never bound, the request stays pending.
     */
    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself rather than a copy, and rebinds every visible cell.
     */
    public void setData(List<MovieModel> itemList){
        datas = itemList;
        notifyDataSetChanged();
    }

    public List<MovieModel> getList() {
        return datas;
    }
}
