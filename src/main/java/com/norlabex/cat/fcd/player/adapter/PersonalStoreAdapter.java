/*
 * Binds PersonalStore entries to rows of a caller-chosen layout, showing name, added date,
 * description, version and a remote icon. getView inflates a row only when no recycled view is
 * offered, keeps its child views in a ViewHolder stored as the row's tag, then fills them from the
 * entry at the given position.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.PersonalStore;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PersonalStoreAdapter extends ArrayAdapter<PersonalStore> {

    public final LayoutInflater inflater;
    public final int layoutId;

    /**
     * Same list reference handed to the superclass; getView reads entries from it by position, so
     * its order decides row order.
     */
    public final List items;
    /**
     * Reassigned on every getView call, so after a bind it points at the holder of the row bound
     * last.
     */
    public ViewHolder holder;

    public PersonalStoreAdapter(Context context, int resource, List<PersonalStore> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its holder as its tag, and only rows built here get one,
        // so every view passed back must come from this adapter's layout.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.nameView = convertView.findViewById(R.id.txtName);
            holder.dateView = convertView.findViewById(R.id.txtDate);
            holder.descriptionView = convertView.findViewById(R.id.txtDescription);
            holder.versionView = convertView.findViewById(R.id.txtVersion);
            holder.iconView = convertView.findViewById(R.id.imgIcon);
            convertView.setTag(holder);
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
        }

        holder.nameView.setText(((PersonalStore) items.get(position)).getName());

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // The stored value is multiplied by 1000 before setTimeInMillis, so it is read as seconds:
        // 90 becomes 90000 ms; the 1000L keeps the product in long arithmetic.
        cal.setTimeInMillis(((PersonalStore) items.get(position)).getAdded_date() * 1000L);

        // Month/day/year order is fixed whatever the locale, and the day shown follows the
        // device's default time zone.
        String date = DateFormat.format("MM/dd/yyyy", cal).toString();
        holder.dateView.setText(date);

        holder.descriptionView.setText(((PersonalStore) items.get(position)).getDescription());
        holder.versionView.setText(((PersonalStore) items.get(position)).getVersion());
        // A load error shows the app icon; anything thrown while starting the request (an empty
        // address) is printed and shows the app icon too, so the row still returns.
        try {
            Picasso.get()
                    .load(((PersonalStore) items.get(position)).getIcon())
                    .error(R.drawable.icon_app)
                    .into(holder.iconView);
        }catch (Exception e){
            e.printStackTrace();
            Picasso.get().cancelRequest(holder.iconView);
            holder.iconView.setImageResource(R.drawable.icon_app);
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public TextView descriptionView;
        public TextView versionView;
    }

}
