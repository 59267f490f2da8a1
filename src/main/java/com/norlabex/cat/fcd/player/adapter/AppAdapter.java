/*
 * Lists installed apps as rows with a name and an icon, inflating one of two row layouts chosen
 * once per adapter by the home flag. Rows are recycled through a ViewHolder stored in each view's
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import tv.vol2.fatcattv.models.AppList;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<AppList> listStorage;
    /**
     * Fixed at construction, so every recycled view in one adapter has the same layout and the tag
     * cast always finds a ViewHolder.
     */
    private boolean is_home = false;
    public AppAdapter(Context context, List<AppList> customizedListView, boolean _is_home) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
        is_home = _is_home;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AppList entry; the entry must be read from the list
        // passed to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder listViewHolder;
        if(convertView == null){
            listViewHolder = new ViewHolder();
            if(is_home)
                convertView = layoutInflater.inflate(R.layout.installed_home_list, parent, false);
            else
                convertView = layoutInflater.inflate(R.layout.installed_app_list, parent, false);
            listViewHolder.name= convertView.findViewById(R.id.list_app_name);
            listViewHolder.icon= convertView.findViewById(R.id.app_icon);
            convertView.setTag(listViewHolder);
        }else{
            listViewHolder = (ViewHolder)convertView.getTag();
        }
        // Name and icon are set on every bind, so a recycled row never keeps the previous app.
        listViewHolder.name.setText(listStorage.get(position).getName());
        listViewHolder.icon.setImageDrawable(listStorage.get(position).getIcon());
        return convertView;
    }

    public static class ViewHolder{

        public TextView name;
        public ImageView icon;
    }
}
