/*
 * Lists series categories for parental control. Each row shows the category name and one of two
 * icons: an open icon when the category's active flag is true, a lock icon otherwise. Each row's
 * views are looked up once and then reused through the view tag.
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
import com.norlabex.cat.fcd.player.model.SeriesCategory;

import java.util.List;

public class CategorySeriesParentalAdapter extends ArrayAdapter<SeriesCategory> {
    public final LayoutInflater layoutInflater;
    /**
     * Same list handed to the superclass; getView reads each category from it by position.
     */
    public final List categories;
    public final int itemLayoutId;
    /**
     * Shared holder reassigned on every getView call for the row being bound.
     */
    public ViewHolder viewHolder;

    public CategorySeriesParentalAdapter(final Context ctx, final int itemLayoutId, final List<SeriesCategory> objects) {
        super(ctx, itemLayoutId, objects);
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.categories = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Only new rows are inflated; a recycled row brings its holder back through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    itemLayoutId,
                    null
            );
            viewHolder.nameText = convertView.findViewById(R.id.txtName);
            viewHolder.lockIcon = convertView.findViewById(R.id.imgLock);
            viewHolder.openIcon = convertView.findViewById(R.id.imgOpen);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(((SeriesCategory) categories.get(position)).getCategory_name());

        // Both icons are set on every bind, so exactly one is visible even when a recycled row
        // last showed the other state.
        if (((SeriesCategory) categories.get(position)).getActive()) {
            viewHolder.openIcon.setVisibility(View.VISIBLE);
            viewHolder.lockIcon.setVisibility(View.GONE);
        } else {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            viewHolder.openIcon.setVisibility(View.GONE);
        }
        return convertView;
    }


    public static class ViewHolder {
        public ImageView lockIcon;
        public ImageView openIcon;
        public TextView nameText;
    }

}
