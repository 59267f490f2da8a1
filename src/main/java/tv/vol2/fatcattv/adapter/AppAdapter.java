/*
 * Adapts a list of AppList entries for an adapter view, showing each entry's name and icon in a
 * row. The is_home flag picks one of two row layouts when a row is first inflated.
 */
package tv.vol2.fatcattv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;

import java.util.List;

import tv.vol2.fatcattv.models.AppList;

public class AppAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private List<AppList> listStorage;
    public TextView appNameView;
    public ImageView appIconView;
    /**
     * Fixed in the constructor and only read when a new row is inflated.
     */
    private boolean is_home = false;

    public AppAdapter(Context context, List<AppList> appList, boolean is_home) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = appList;
        this.is_home = is_home;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        return listStorage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, so the layout choice applies only to newly inflated rows.
     * Name and icon are rebound on every call, and appNameView and appIconView end up holding the
     * views of the last row bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View v = convertView;

        if (v == null) {

            if (is_home){
                v = layoutInflater.inflate(R.layout.tv_installed_home_list, parent, false);
            }
            else {
                v = layoutInflater.inflate(R.layout.tv_installed_app_list, parent, false);
            }
        }

        appNameView = v.findViewById(R.id.list_app_name);
        appIconView = v.findViewById(R.id.app_icon);



        appNameView.setText(listStorage.get(position).getName());
        appIconView.setImageDrawable(listStorage.get(position).getIcon());



        return v;
    }

}
