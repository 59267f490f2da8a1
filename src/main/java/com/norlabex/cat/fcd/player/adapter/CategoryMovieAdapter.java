/*
 * Lists movie categories as numbered rows and adds a movie count once movies are supplied through
 * setMovies. The recent category shows at most 20, the all category shows the full list size, and
 * the favourite category shows the count passed to setMovies. Every other category shows how many
 * movies carry its category id.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.VodCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryMovieAdapter extends ArrayAdapter<VodCategory> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    public final ArrayList movies = new ArrayList<>();
    public ViewHolder holder;
    /**
     * Shared across rows and overwritten on each bind, so it holds the last row's count rather
     * than a total.
     */
    public long count = 0;
    public int itemCount = 0;

    public CategoryMovieAdapter(Context context, int resource, List<VodCategory> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
    }

    private long countChannel(int categoryId) {
        long count = 0;
        try {
            // Does a linear scan over all movies for each bound row. Any exception, such as an
            // element that is not a Movie, is printed and gives a count of 0.
            for (Movie movie : (ArrayList<Movie>) movies) {
                if (movie.getCategory_id() == categoryId)
                    count++;
            }
        }
        catch (Exception e){
           e.printStackTrace();
           return 0;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResource, null);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.number = convertView.findViewById(R.id.txtNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VodCategory category = (VodCategory) items.get(position);

        // Until setMovies supplies at least one movie, every category shows only its name.
        if (movies.size() == 0) {
            holder.name.setText(category.getCategory_name());
        } else {
            if(category.getCategory_id() == 1000){ //Recent Movies
                // Capped at 20: with 35 movies it shows 20, and with 12 it shows 12.
                count = Math.min(movies.size(), 20);
            } else if(category.getCategory_id() == 2000){//All Movies
                count = movies.size();
            } else if(category.getCategory_id() == 3000){ //Favorite Movies
                count = itemCount;
            } else {
                count = countChannel(category.getCategory_id());
            }
            // There is no space before the bracket: a category named Drama with 4 movies shows
            // "Drama[ 4 ]".
            holder.name.setText(category.getCategory_name() + "[ " + count + " ]");
        }
        holder.number.setText("" + (position + 1));

        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView number;
    }

    /**
     * Copies the given movies into the adapter's own list, stores the favourite count and redraws
     * every row.
     */
    public void setMovies(List<Movie> channels, int itemCount) {
        this.movies.clear();
        this.movies.addAll(channels);
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }
}
