/*
 * Fills one horizontal row of home-screen cards from data held by MasterMindsApp. The constructor
 * picks the source once from type: 0 is movies, 1 series, 2 recently viewed channels and 3 home
 * categories. Movies and series are sorted newest first by the two comparators, channels are
 * reversed, and each of those three is cut to 20 entries, while categories are shown as returned.
 * onBindViewHolder sizes the image, loads artwork with Glide and wires a click that marks the card
 * selected through selectItem before passing its position and model to the callback. Focus changes
 * and the selected position share one highlight style, applied by setItemUI and again at the end
 * of each bind.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.CustomCardView;
import com.norlabex.cat.fcd.player.apps.Constants;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Category;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;

class HomeCategoryListAdapter extends RecyclerView.Adapter<HomeCategoryListAdapter.HomeListViewHolder> {

    /**
     * Adapter position of the card last clicked; -1 means none, so no card gets the selected style
     * until the first click.
     */
    public int selectedPosition = -1;
    private Context context;
    /**
     * Receives the clicked position plus a movie, series, channel or category; exactly one of the
     * four model arguments is non-null, the one matching type.
     */
    private Function5<Integer, Movie, Series, Channel, Category, Unit> clickListenerFunction;
    /**
     * Only the list matching type is replaced in the constructor; the other three stay empty.
     */
    private List<Channel> epgChannels = new ArrayList<>();
    private List<Movie> movieModels = new ArrayList<>();
    private List<Series> seriesModels = new ArrayList<>();
    private List<Category> homeModels = new ArrayList<>();
    /**
     * Picks both the data source and the card size; a value outside 0..3 gives an empty row
     * because getItemCount then returns 0.
     */
    private int type;

    public HomeCategoryListAdapter(Context context, int type,
                                   Function5<Integer, Movie, Series, Channel, Category, Unit> clickListenerFunction) {
        this.clickListenerFunction = clickListenerFunction;
        this.type = type;
        this.context = context;
        // The lists are filled only here, so later changes to MasterMindsApp's data appear only
        // when a new adapter is built, which HomeListAdapter does on every row bind.
        switch (type) {
            case 0:
                movieModels = MasterMindsApp.getMovies();
                // Sorting happens before the cut so the 20 kept movies are those with the greatest
                // added values; with 35 movies, positions 0 to 19 of the sorted list remain.
                Collections.sort(movieModels, HomeCategoryListAdapter::compareMoviesByAdded);
                if (movieModels.size() > 20)
                    movieModels = movieModels.subList(0, 20);
                break;
            case 1:
                seriesModels = MasterMindsApp.getSeries();
                Collections.sort(seriesModels, HomeCategoryListAdapter::compareSeriesByLastModified);
                if (seriesModels.size() > 20)
                    seriesModels = seriesModels.subList(0, 20);
                break;
            case 2:
                epgChannels = MasterMindsApp.getRecentChannels();
                // Reversing puts the last entry of the recent list first, so recent channels A, B,
                // C show as C, B, A, and the 20-entry cut then keeps the newest end.
                Collections.reverse(epgChannels);
                if (epgChannels.size() > 20)
                    epgChannels = epgChannels.subList(0, 20);
                break;
            case 3:
                homeModels = MasterMindsApp.getHomeCategories();
                break;
        }
    }

    /**
     * Compares movie2's value with movie1's, the reverse of natural order, so a movie whose
     * getAdded() compares greater sorts earlier.
     */
    public static int compareMoviesByAdded(Movie movie1, Movie movie2) {
        return movie2.getAdded().compareTo(movie1.getAdded());
    }

    /**
     * Same reversed comparison as compareMoviesByAdded, applied to getLast_modified(), so the most
     * recently modified series lead the row.
     */
    public static int compareSeriesByLastModified(Series series1, Series series2) {
        return series2.getLast_modified().compareTo(series1.getLast_modified());
    }

    /**
     * Focused cards get full scale, raised elevation, a yellow background and black text;
     * unfocused cards shrink to 95% with a translucent background and light text. onBindViewHolder
     * repeats these two styles for the selected position.
     */
    private void setItemUI(boolean hasFocus, HomeCategoryListAdapter.HomeListViewHolder holder) {
        if (hasFocus) {
            holder.cardView.setCardElevation(10);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FAE106"));

            holder.itemView.setScaleX((float) 1);
            holder.itemView.setScaleY((float) 1);

            holder.nameText.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.cardView.setCardElevation(1);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#25ffffff"));

            holder.itemView.setScaleX((float) 0.950);
            holder.itemView.setScaleY((float) 0.950);

            holder.nameText.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    @Override
    public int getItemCount() {
        // Must switch on the same type as the constructor so the count matches the list that
        // onBindViewHolder indexes.
        switch (type) {
            case 0:
                return movieModels.size();
            case 1:
                return seriesModels.size();
            case 2:
                return epgChannels.size();
            case 3:
                return homeModels.size();
            default:
                return 0;
        }
    }

    /**
     * Repaints both the old and new selected cards so only one keeps the selected style; with
     * previous 2 and new 5, items 2 and 5 are rebound.
     */
    public void selectItem(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeCategoryListAdapter.HomeListViewHolder holder, int position) {

        // The image size depends on type: 80x100 dp posters for movies and series, 100x100 dp for
        // channels and 180x120 dp for categories.
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();

        switch (type) {
            case 0:

                lp.width = Constants.dp2px(context, 80);
                lp.height = Constants.dp2px(context, 100);

                holder.imageView.setLayoutParams(lp);

                Movie movie = movieModels.get(position);

                // A null or empty icon skips Glide and shows the placeholder drawable directly; an
                // exception while starting the load falls back to the same drawable.
                if (movie.getStream_icon() != null && !movie.getStream_icon().equals("")) {

                    try {
                        Glide.with(context).
                                load(movie.getStream_icon()).
                                placeholder(R.drawable.icon_picture).error(R.drawable.icon_picture).centerCrop().into(holder.imageView);
                    } catch (Exception e) {
                        holder.imageView.setImageResource(R.drawable.icon_picture);
                    }
                } else {
                    // a load still pending from the holder's previous item would replace the placeholder
                    Glide.with(context).clear(holder.imageView);
                    holder.imageView.setImageResource(R.drawable.icon_picture);
                }

                // The name is still written into the hidden label, so making it visible again
                // needs no other change.
                holder.nameText.setVisibility(View.GONE);

                holder.nameText.setText(movie.getName());

                // The lambda captures this bind's position and movie; selectItem runs before the
                // callback, so the card is marked selected before the listener reacts.
                holder.itemView.setOnClickListener(v -> {
                    selectItem(position);
                    clickListenerFunction.invoke(position, movie, null, null, null);
                });
                break;
            case 1:

                lp.width = Constants.dp2px(context, 80);
                lp.height = Constants.dp2px(context, 100);

                holder.imageView.setLayoutParams(lp);

                Series seriesModel = seriesModels.get(position);

                // Same fallback as the movie case, keyed on the series cover instead of the stream
                // icon.
                if (seriesModel.getCover() != null && !seriesModel.getCover().equalsIgnoreCase("")) {

                    try {
                        Glide.with(context).
                                load(seriesModel.getCover()).
                                placeholder(R.drawable.icon_picture).error(R.drawable.icon_picture).centerCrop().into
                                (holder.imageView);
                    } catch (Exception e) {

                        holder.imageView.setImageResource((R.drawable.icon_picture));
                    }
                } else {
                    Glide.with(context).clear(holder.imageView);
                    holder.imageView.setImageResource(R.drawable.icon_picture);
                }
                holder.nameText.setVisibility(View.GONE);

                holder.nameText.setText(seriesModel.getName());

                holder.itemView.setOnClickListener(v -> {
                    selectItem(position);
                    clickListenerFunction.invoke(position, null, seriesModel, null, null);
                });
                break;
            case 2:

                // Channel logos use a square box, and unlike the poster cases no centerCrop is
                // applied.
                lp.width = Constants.dp2px(context, 100);
                lp.height = Constants.dp2px(context, 100);

                holder.imageView.setLayoutParams(lp);

                Channel channel = epgChannels.get(position);

                if (channel.getStream_icon() != null && !channel.getStream_icon().equals("")) {
                    Glide.with(context).
                            load(channel.getStream_icon()).
                            placeholder(R.drawable.icon_picture).
                            error(R.drawable.icon_picture).
                            into(holder.imageView);
                } else {
                    Glide.with(context).clear(holder.imageView);
                    holder.imageView.setImageResource(R.drawable.icon_picture);
                }

                holder.nameText.setVisibility(View.GONE);
                holder.nameText.setText(channel.getName());

                holder.itemView.setOnClickListener(v -> {
                    selectItem(position);
                    clickListenerFunction.invoke(position, null, null, channel, null);
                });
                break;
            case 3:

                lp.width = Constants.dp2px(context, 180);
                lp.height = Constants.dp2px(context, 120);

                holder.imageView.setLayoutParams(lp);

                Category category = homeModels.get(position);
                // There is no empty-url check here; the category's own icon drawable serves as
                // placeholder and error image, and is set directly if starting the load throws.
                try {
                    Glide.with(context).
                            load(category.getImage()).
                            placeholder(category.getIcon()).error(category.getIcon()).into(holder.imageView);
                } catch (Exception e) {
                    holder.imageView.setImageResource(category.getIcon());
                }

                holder.nameText.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> {
                    selectItem(position);
                    clickListenerFunction.invoke(position, null, null, null, category);
                });
                break;
        }

        // Focus restyles the card when it changes; the block below sets the style from
        // selectedPosition at bind time, independent of focus.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> setItemUI(hasFocus, holder));
        CardView cardView = holder.cardView;
        if (position == selectedPosition) {
            cardView.setCardElevation(10);
            cardView.setCardBackgroundColor(Color.parseColor("#FAE106"));
            holder.itemView.setScaleX((float) 1);
            holder.itemView.setScaleY((float) 1);

            holder.nameText.setTextColor(Color.parseColor("#000000"));
        } else {
            cardView.setCardElevation(1);
            cardView.setCardBackgroundColor(Color.parseColor("#25ffffff"));
            holder.itemView.setScaleX((float) 0.950);
            holder.itemView.setScaleY((float) 0.950);

            holder.nameText.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    @NonNull
    @Override
    public HomeCategoryListAdapter.HomeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves all four types; only the image size differs, and onBindViewHolder sets
        // it.
        View rawView = LayoutInflaterHelper.inflate(parent, R.layout.home_category_list_item, parent, false);
        HomeCategoryListAdapter.HomeListViewHolder viewHolder = new HomeCategoryListAdapter.HomeListViewHolder(rawView);
        viewHolder.imageView = rawView.findViewById(R.id.image);
        viewHolder.cardView = rawView.findViewById(R.id.card);
        viewHolder.nameText = rawView.findViewById(R.id.name);

        return viewHolder;
    }

    /**
     * Holds the views looked up once in onCreateViewHolder so binds need no repeated findViewById.
     */
    public class HomeListViewHolder extends RecyclerView.ViewHolder {

        public CustomCardView cardView;
        public TextView nameText;
        public ImageView imageView;

        public HomeListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
