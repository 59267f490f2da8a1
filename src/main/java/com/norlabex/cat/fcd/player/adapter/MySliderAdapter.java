/*
 * Supplies the pages of a ViewPager2 image slider from a list of slides, each showing an image
 * loaded by Glide. Clicking a slide that carries a non-empty ad url opens that url in
 * WebViewActivity under the "url" extra.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.WebViewActivity;
import com.norlabex.cat.fcd.player.model.MySliderList;
import com.norlabex.cat.fcd.player.model.User;

import java.util.List;

public class MySliderAdapter extends RecyclerView.Adapter<MySliderAdapter.ViewHolder> {

    public final Context context;
    private List<MySliderList> mySliderLists;
    private LayoutInflater mInflater;
    private ViewPager2 viewPager;

    /**
     * The inflater is built once here and reused for every page in onCreateViewHolder.
     */
    public MySliderAdapter(Context context, List<MySliderList> mySliderLists, ViewPager2 viewPager,User user) {
        this.mInflater = LayoutInflater.from(context);
        this.mySliderLists = mySliderLists;
        this.viewPager = viewPager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mySliderLists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MySliderAdapter.ViewHolder holder, int position) {

        MySliderList mySliderList = mySliderLists.get(position);

        // Caching is off in memory and on disk, so each bind downloads the image again; the
        // transparent placeholder keeps the page blank while it loads.
        Glide.with(context).
                load(mySliderList.getImage_url()).placeholder(R.color.transparent).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                skipMemoryCache(true).
                into(holder.imageView);

        // Slides with an ad url open it in the in-app browser
        holder.itemView.setOnClickListener(v -> {
            // The slide is looked up again at click time by the bound position; an empty ad url
            // makes the click do nothing.
            if (!mySliderLists.get(position).getAd_url().isEmpty()) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", mySliderLists.get(position).getAd_url());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public MySliderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.slider_list, parent, false);
        MySliderAdapter.ViewHolder viewHolder = new MySliderAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Finds the image and card once per holder and clears their backgrounds so only the loaded
     * image shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.myimage);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            CardView cardView = itemView.findViewById(R.id.card_view);
            cardView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
