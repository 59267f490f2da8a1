/*
 * Builds the home screen as four fixed rows, each a title bar with an icon above a horizontal list
 * filled by a nested HomeCategoryListAdapter that takes the row position as its type. Row 0 shows
 * movies, row 1 series, row 2 recently viewed channels and row 3 home categories without a title
 * bar. Each bind reads the configuration from shared preferences for the bar icons and hides the
 * movie or series row when it has no data. Every click is forwarded as the row position, an item
 * index or a bar code, and the clicked model.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.CustomCardView;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Category;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.utils.Utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.HomeListViewHolder> {

    private final Context context;
    private boolean IS_NULL_RECENT;
    /**
     * Called with the row position, an item index (or -1 for a bar click, -2 for a bar long press)
     * and the four models, of which at most one is non-null.
     */
    private Function6<Integer, Integer, Movie, Series, Channel, Category,
            Unit> clickListenerFunction;
    /**
     * Overwritten on every bind with the value read from SharedPreferenceHelper, so it holds the
     * configuration from the most recent bind.
     */
    public Configuration configuration;

    public HomeListAdapter(Context context, boolean isNullRecent,
                           Function6<Integer, Integer, Movie, Series, Channel,
                                   Category, Unit>
                                   clickListener) {
        this.context = context;
        this.clickListenerFunction = clickListener;
        this.IS_NULL_RECENT = isNullRecent;
    }

    /**
     * Only the bar's elevation and color follow focus; unlike the item cards there is no scaling
     * or text color change.
     */
    private void setItemUI(boolean hasFocus, HomeListAdapter.HomeListViewHolder holder) {
        if (hasFocus) {
            holder.categoryView.setCardElevation(10);
            holder.categoryView.setCardBackgroundColor(Color.parseColor("#FAE106"));
        } else {
            holder.categoryView.setCardElevation(1);
            holder.categoryView.setCardBackgroundColor(Color.parseColor("#25ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        Utils.checkIsTelevision(context);

        // The count is fixed at 4, matching the types 0 to 3 that HomeCategoryListAdapter handles;
        // rows without data are hidden in onBindViewHolder rather than removed.
        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeListViewHolder holder, int position) {
        // A new layout manager and, further down, a new nested adapter are created on every bind,
        // so each rebind reloads the row's data from MasterMindsApp.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        holder.itemsRecyclerView.setLayoutManager(layoutManager);

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        // Read again on each bind so changed icon urls take effect at the next rebind.
        configuration = sharedPreferenceHelper.getConfiguration();

        RecyclerView itemsRecyclerView = holder.itemsRecyclerView;
        ImageView image = holder.image;
        TextView titleText = holder.titleText;
        View categoryView = holder.categoryView;
        // A row hidden while its list was empty is shown again once the list has items.
        itemsRecyclerView.setVisibility(View.VISIBLE);
        // The nested checks select the row: 0 movies, 1 series, 2 recently viewed and 3
        // categories; getItemCount produces no other position.
        if (position != 0){
            if (position != 1){
                if (position != 2){
                    if (position == 3){
                        // The category row has no title bar; only its item list stays visible.
                        categoryView.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        // Disk and memory caches are bypassed so the configured icon is fetched
                        // anew on each bind. If building the request throws, for example on the
                        // configuration chain, the bundled drawable is set as the view background
                        // instead.
                        Glide.with(context).
                                load(configuration.getIcons().getCatchup()).diskCacheStrategy(DiskCacheStrategy.NONE).
                                skipMemoryCache(true).placeholder(R.drawable.tvguide).error(R.drawable.tvguide).into(image);
                    } catch (Exception e) {
                        image.setBackgroundResource(R.drawable.tvguide);
                    }
                    categoryView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText("Recently Viewed");
                    // An empty recent list leaves this row and its bar visible but stops the empty
                    // list from taking focus.
                    if (MasterMindsApp.getRecentChannels().size() == 0) {
                        itemsRecyclerView.setFocusable(false);
                    }
                }
            } else {
                try {
                    Glide.with(context).
                            load(configuration.getIcons().getSeries()).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            skipMemoryCache(true).
                            placeholder(R.drawable.series)
                            .error(R.drawable.series).into(image);
                } catch (Exception e) {
                    image.setBackgroundResource((R.drawable.series));
                }
                categoryView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Recently Added Series");

                // Rows with no data are fully hidden until a rebind finds data.
                if (MasterMindsApp.getSeries().size() == 0) {
                    categoryView.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    itemsRecyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            try {
                Glide.with(context).
                        load(configuration.getIcons().getMovie()).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        skipMemoryCache(true).
                        placeholder(R.drawable.movies)
                        .error(R.drawable.movies).into(image);
            } catch (Exception e) {
                image.setBackgroundResource((R.drawable.movies));
            }

            categoryView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Recently Added Movies");

            if (MasterMindsApp.getMovies().size() == 0) {
                categoryView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                itemsRecyclerView.setVisibility(View.GONE);
            }
        }

        categoryView.setOnFocusChangeListener((v, hasFocus) -> setItemUI(hasFocus, holder));
        // -2 marks a long press on the category bar
        categoryView.setOnLongClickListener(v -> {
            clickListenerFunction.invoke(position, -2, null, null, null, null);
            return true;
        });
        // The nested callback is wrapped so the row position comes first; clicking item 4 of the
        // series row reaches the listener as (1, 4, null, series, null, null).
        HomeCategoryListAdapter adapter = new HomeCategoryListAdapter(context, position, (n, movie, series, channel, category) -> {
            clickListenerFunction.invoke(position, n, movie, series, channel, category);
            return null;
        });
        itemsRecyclerView.setAdapter(adapter);

        // -1 marks a plain click on the category bar
        holder.categoryView.setOnClickListener(v -> clickListenerFunction.invoke(position, -1, null, null, null, null));
    }

    @NonNull
    @Override
    public HomeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row layout holds the bar view, its icon and title, and the nested list that each
        // bind fills.
        View rawView = LayoutInflaterHelper.inflate(parent, R.layout.home_list_item, parent, false);
        HomeListViewHolder viewHolder = new HomeListViewHolder(rawView);

        viewHolder.categoryView = rawView.findViewById(R.id.category_view);
        viewHolder.image = rawView.findViewById(R.id.image);
        viewHolder.titleText = rawView.findViewById(R.id.name);
        viewHolder.itemsRecyclerView = rawView.findViewById(R.id.items_recyclerview);

        return viewHolder;
    }

    public class HomeListViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView itemsRecyclerView;
        public TextView titleText;
        public ImageView image;
        public CustomCardView categoryView;

        public HomeListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
