/*
 * Shows series categories as rows, each with its name and a one-based row number. Until setSeries
 * supplies series, each row shows only the name. After that, each name gets a bracketed count,
 * chosen by category id: a capped total, the full total, the favorite count passed to setSeries,
 * or the number of loaded series in that category. setSeries replaces the stored series and
 * triggers a redraw, so the counts always follow the latest call.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;

import java.util.ArrayList;
import java.util.List;

public class CategorySeriesAdapter extends ArrayAdapter<SeriesCategory> {
    public final LayoutInflater layoutInflater;
    /**
     * Same list handed to the superclass; rows read their category from it by position.
     */
    public final List categories;
    public final int itemLayoutId;
    /**
     * Shared holder reassigned on every getView call; it only refers to the row currently being
     * bound.
     */
    public ViewHolder viewHolder;
    /**
     * Holds Series objects. It starts empty, and while empty, rows are drawn without counts.
     */
    public final ArrayList series = new ArrayList<>();
    /**
     * Scratch value for the row being bound; each non-empty bind overwrites it.
     */
    public long streamNumber = 0;
    /**
     * Count shown for category 3000. setSeries sets it.
     */
    public int numberOfCh = 0;

    public CategorySeriesAdapter(final Context ctx, final int itemLayoutId, final List<SeriesCategory> objects) {
        super(ctx, itemLayoutId, objects);
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.categories = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // New rows are inflated and their views looked up once. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(
                itemLayoutId,
                null
            );
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.txtNum);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        SeriesCategory category = (SeriesCategory) categories.get(position);
        // No series loaded yet, so only the name is shown.
        if (series.size() == 0)
            viewHolder.nameText.setText(category.getCategory_name());

        else {
            // 1000, 2000 and 3000 are special categories with their own counts
            if (category.getCategory_id() == 1000)
                streamNumber = (Math.min(series.size(), 20));
            else if (category.getCategory_id() == 2000)
                streamNumber = series.size();
            else if (category.getCategory_id() == 3000)
                streamNumber = numberOfCh;
            else
                streamNumber = countSeries(category.getCategory_id());

            // A category named "Drama" with 7 matching series reads "Drama[ 7 ]".
            viewHolder.nameText.setText(category.getCategory_name() + "[ " + streamNumber + " ]");
        }
        // The int sum is computed before the string is appended, so position 0 shows "1".
        viewHolder.countText.setText(position + 1 + "");
        return convertView;
    }


    public static class ViewHolder {
        public TextView nameText;
        public TextView countText;

    }

    /**
     * Scans every loaded series and counts those whose category id equals cat_id, so each bind
     * costs a pass over the whole list.
     */
    private long countSeries(int cat_id) {
        try {
            long count = 0;
            for (Object item : series) {
                if (((Series) item).getCategory_id() == cat_id)
                    count++;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces the loaded series wholesale and stores favoriteCount as the count for category 3000, then
     * redraws every row.
     */
    public void setSeries(List<Series> seriesList, int favoriteCount) {
        // Clearing before adding replaces the list rather than appending to it.
        series.clear();
        series.addAll(seriesList);
        numberOfCh = favoriteCount;
        this.notifyDataSetChanged();
    }
}
