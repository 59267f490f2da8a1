/*
 * Lists UserModel entries by name, one TextView per row, recycling rows through a ViewHolder
 * stored as each row's tag.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.UserModel;

import java.util.List;

public class UserAdapter extends ArrayAdapter<UserModel> {

    public final LayoutInflater inflater;
    public final int layoutId;

    /**
     * Same list reference given to the superclass; getView reads names from it by position.
     */
    public final List users;
    /**
     * Overwritten on each getView call with the holder of the row being bound.
     */
    public ViewHolder holder;

    public UserAdapter(Context context, int resource, List<UserModel> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = resource;
        users = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh inflate builds a holder; a recycled row already carries one as its tag, so
        // every view passed back must come from this layout.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
        }

        holder.nameView.setText(((UserModel) users.get(position)).getName());
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
    }
}
