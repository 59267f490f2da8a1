/*
 * Renders EPG entries as rows with a bold time range, a title and a description. Title and
 * description arrive Base64 encoded and are decoded before being shown as HTML. Start and end
 * times are reformatted from the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.Epg;
import com.norlabex.cat.fcd.player.utils.Function;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CatchupEpgAdapter extends ArrayAdapter<Epg> {

    public final LayoutInflater inflater;
    public final int layoutResource;
    public final List items;
    public ViewHolder holder;

    public CatchupEpgAdapter(Context context, int resource, List<Epg> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResource, null);
            holder.title = convertView.findViewById(R.id.txtTitle);
            holder.date = convertView.findViewById(R.id.txtDate);
            holder.description = convertView.findViewById(R.id.txtDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Epg epg = (Epg) items.get(position);
        // The start is shown with month, day and 12-hour time, and the end with the time only. The
        // two are joined by a dash and wrapped in b tags so that Html.fromHtml makes the range
        // bold.
        String date = "<b>" + Function.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "MMM dd : hh:mm a", epg.getStart()) + " - " + Function.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "hh:mm a", epg.getEnd()) + "</b>";
        String decodeTitle = decode64String(epg.getTitle());
        String decodeDesc = decode64String(epg.getDescription());

        holder.date.setText(Html.fromHtml(date));
        // Decoded text goes through Html.fromHtml, so tags inside titles or descriptions are
        // rendered rather than shown literally.
        holder.title.setText(Html.fromHtml(decodeTitle));
        holder.description.setText(Html.fromHtml(decodeDesc));

        return convertView;
    }

    /**
     * Decodes URL-safe Base64, which uses - and _ in place of + and /, and reads the bytes as
     * UTF-8. Any exception, including malformed input, is printed and yields an empty string, so a
     * bad field shows as blank text.
     */
    public String decode64String(String text) {
        String newText = "";
        try {
            byte[] data = Base64.decode(text, Base64.URL_SAFE);
            newText = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newText;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView date;
        public TextView description;
    }
}
