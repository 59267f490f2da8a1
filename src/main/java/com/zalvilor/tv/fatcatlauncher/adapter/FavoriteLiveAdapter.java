/*
 * Shows up to the first 20 channels of a list as rows of name and stream icon, with icons loaded
 * by Picasso. Tapping an icon opens LiveChannelPlayActivity with the host's stored user and the
 * row position, which requires the context to be a MainActivity.
 */
package com.zalvilor.tv.fatcatlauncher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.LiveChannelPlayActivity;
import com.norlabex.cat.fcd.player.model.Channel;
import com.zalvilor.tv.fatcatlauncher.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteLiveAdapter extends RecyclerView.Adapter<FavoriteLiveAdapter.MyViewHolder> {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Held as passed in, and read directly by the count, the bindings and the click handler.
     */
    public final List<Channel> channels;

    public FavoriteLiveAdapter(Context context, List<Channel> channels) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.channels = channels;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton icon;
        public final TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.name = itemView.findViewById(R.id.txtName);

        }
    }

    @Override
    public FavoriteLiveAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.fcd_search_row_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteLiveAdapter.MyViewHolder viewHolder, final int position) {
        try {
            viewHolder.name.setText(channels.get(position).getName());
            Picasso.get().load(channels.get(position).getStream_icon()).into(viewHolder.icon);
        }
        catch (Exception ignored){
            // An empty icon address: drop a recycled row's pending load and old icon.
            Picasso.get().cancelRequest(viewHolder.icon);
            viewHolder.icon.setImageDrawable(null);
        }
        // Captures the position at bind time, and that value is what gets sent.
        viewHolder.icon.setOnClickListener(view -> onItemClicked(this, position, view));
    }

    @Override
    public int getItemCount() {
        // Caps the count, so 35 channels give 20 rows and 7 give 7.
        if (channels.size() <= 20) return channels.size();
        return 20;
    }

    // Entry point used by the icon's click listener.
    public static void onItemClicked(FavoriteLiveAdapter adapter, int position, View view) {
        adapter.handleItemClick(position, view);
    }

    private void handleItemClick(int position, View view) {
        moveToLivePlayer(position);
    }

    private void moveToLivePlayer(int position) {
        Intent intent = new Intent(context, LiveChannelPlayActivity.class);
        // Casts the context to MainActivity and sends its helper's stored user as the "user"
        // extra.
        intent.putExtra("user", ((MainActivity) context).getSharedPreferenceHelper().getSharedPreferenceUser());
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
