/*
 * Backs a ListView of portals, with one cell per UserModel. Each cell shows the portal's name,
 * plus the username and expiry date of the UserInfoModel at the same index in the second list. The
 * two lists are therefore matched by position, and the count comes from userModels only.
 */
package tv.vol2.fatcattv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.norlabex.cat.fcd.player.model.UserModel;

import java.util.List;

/**
 * One cell per portal: its name, and the login saved for it at the same position (if any).
 */
public class PortalAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<UserModel> userModels;
    private final List<UserInfoModel> userInfoModels;

    public PortalAdapter(Context context, List<UserModel> userModels, List<UserInfoModel> userInfoModels) {
        inflater = LayoutInflater.from(context);
        this.userModels = userModels;
        this.userInfoModels = userInfoModels;
    }

    @Override
    public int getCount() {
        return userModels.size();
    }

    @Override
    public Object getItem(int position) {
        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView passes one, and inflates tv_item_portal only
        // when there is none.
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.tv_item_portal, parent, false);
        }
        // The login is looked up by the same position as the portal. For example, row 1 shows
        // userModels[1]'s name with userInfoModels[1]'s username and expiry.
        UserInfoModel login = userInfoModels.get(position);
        ((TextView) v.findViewById(R.id.txt_name)).setText(userModels.get(position).getName());
        ((TextView) v.findViewById(R.id.txt_username)).setText(login.getUsername());
        ((TextView) v.findViewById(R.id.txt_expired)).setText(login.getExpired_date());
        return v;
    }
}
