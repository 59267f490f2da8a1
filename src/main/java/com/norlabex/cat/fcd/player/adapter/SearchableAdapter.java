package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists channels with a name and logo; filteredData is what the list shows and originalData keeps
 * the full list.
 */
public class SearchableAdapter extends BaseAdapter {

	private List<Channel> filteredData;
	private Context context;
	private LayoutInflater mInflater;
	public List<Channel> originalData;

	public SearchableAdapter(Context context,List<Channel> data) {
		this.filteredData = data;
		this.originalData=data;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty so the list view shows no rows instead of failing.
		return filteredData == null ? 0 : filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list; only getCount guards against null.
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it.
		// We only inflate a new View when the view supplied by ListView is null.
		if (convertView == null) {
			convertView =mInflater.inflate(R.layout.channel_list,null);
			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.list_view);
			holder.iconView= convertView.findViewById(R.id.tv_logo);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.nameView.setText(filteredData.get(position).getName());
		// A null or empty logo address skips Picasso and shows the default logo directly.
		if(filteredData.get(position).getStream_icon()!=null && !filteredData.get(position).getStream_icon().equals("")) {
			Picasso.get().load(filteredData.get(position).getStream_icon()).placeholder(R.drawable.logo_mm).into(holder.iconView);
		}else{
			// Setting the default here also replaces a logo left on a recycled row, once its load is cancelled.
			Picasso.get().cancelRequest(holder.iconView);
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_mm,null));
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
	}

	/**
	 * Both lists point to the same new list, clearing any previous filtering, and the view is told
	 * to redraw.
	 */
	public void setChannelList(List<Channel> channels)
	{
		filteredData = channels;
		originalData = channels;
		notifyDataSetChanged();
	}

	public List<Channel> getFilteredData() {
		return filteredData;
	}
}
