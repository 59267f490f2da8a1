/*
 * Shows programme guide entries. Each row has a summary line and a description line below it. The
 * summary holds a start-to-end time range in 12-hour form and a bold title. Title and description
 * arrive Base64-encoded and are decoded to UTF-8 text. Times are shifted by the application's
 * server offset when they can be parsed. Rows are disabled, so the list does not treat them as
 * clickable.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.utils.Function;
import com.norlabex.cat.fcd.player.utils.Utils;

import java.util.List;

public class EpgAdapter extends ArrayAdapter<Epg> {
    public final LayoutInflater layoutInflater;
    /**
     * Same list handed to the superclass; getView reads each entry from it by position.
     */
    public final List epgs;
    public final int itemLayoutId;
    public ViewHolder viewHolder;

    public EpgAdapter(Context context, int itemLayoutId, List<Epg> objects) {
        super(context, itemLayoutId, objects);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.epgs = objects;
    }

    /**
     * Decodes with the URL-safe Base64 alphabet. Any failure, such as malformed or null input, is
     * logged and yields an empty string, so a bad title or description shows as blank.
     */
    public String decode64String(String text) {
        String decoded = "";
        try {
            byte[] data = Base64.decode(text, Base64.URL_SAFE);
            decoded = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(itemLayoutId, null);
            viewHolder.summaryText = (TextView) convertView.findViewById(R.id.txtEpg);
            viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.txtEpg1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Epg epg = (Epg) epgs.get(position);

        // Unshifted times are formatted first and kept as the result if the shifted path below
        // throws.
        String startTime = Function.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "hh:mm a", epg.getStart());
        String endTime = Function.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "hh:mm a", epg.getEnd());
        // Shift the times by the server offset when they can be parsed
        try {
            // The end time is read from getStop here but from getEnd in the fallback above.
            // both are shifted or neither: the start is kept aside until the end has parsed
            String shiftedStart = Utils.getDateFromMillisecond("hh:mm a", (Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epg.getStart()).getTime()) + MasterMindsApp.SEVER_OFFSET);
            endTime = Utils.getDateFromMillisecond("hh:mm a", (Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", epg.getStop()).getTime()) + MasterMindsApp.SEVER_OFFSET);
            startTime = shiftedStart;
        } catch (Exception e) {
        }
        // The b tags are interpreted by Html.fromHtml below, so only the title appears bold.
        String summary = startTime + " => " + endTime + " <b>" + decode64String(epg.getTitle()) + " </b> ";
        // The appearances are applied before the colors because a text appearance style can carry
        // its own text color, which would override white if applied later.
        TextViewCompat.setTextAppearance(viewHolder.descriptionText, android.R.style.TextAppearance_Small);
        TextViewCompat.setTextAppearance(viewHolder.summaryText, android.R.style.TextAppearance);
        // Only the first row scrolls as a marquee; the marquee runs only while the view is
        // selected.
        if (position == 0) {
            viewHolder.summaryText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            viewHolder.summaryText.setSelected(true);
        }
        viewHolder.summaryText.setTextColor(Color.WHITE);
        viewHolder.descriptionText.setTextColor(Color.WHITE);

        // Html.fromHtml turns the markup into styled text for the summary.
        viewHolder.summaryText.setText(Html.fromHtml(summary));
        // The description is shown as plain decoded text, with no markup handling.
        viewHolder.descriptionText.setText(decode64String(epg.getDescription()));
        return convertView;
    }

    /**
     * Every row reports disabled, so list clicks and selection skip all entries.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returning false makes the list consult isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public static class ViewHolder {
        public TextView summaryText;
        public TextView descriptionText;
    }

}
