package tv.vol2.fatcattv.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.norlabex.cat.fcd.player.LayoutInflaterHelper;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.vol2.fatcattv.models.CategoryModel;

/**
 * The preferences of this start: the same "PREF" file and keys as the first start's helper (so both
 * see one customer, configuration and login), plus the live categories kept for hiding.
 */
public class SharedPreferenceHelper extends com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper {
    private final String LIVE_CATEGORY = "live_category";
    private final String INVISIBLE_LIVE_CATEGORY = "invisible_live_category";

    private final SharedPreferences settings;

    public SharedPreferenceHelper(Context context) {
        super(context);
        settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    /** The hardware address of wlan0 or eth0, e.g. "02:00:00:AB:CD:EF"; "" when none can be read. */
    public String getSharedPreferenceMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0
                        || !(networkInterface.getName().equals("wlan0") || networkInterface.getName().equals("eth0"))) {
                    continue;
                }
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    address.append(address.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return address.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The portal last logged into, kept under the first start's "user_model_position". */
    public int getSharedPreferenceLastPlaylistPosition() {
        return getSharedPreferenceUserModelPosition();
    }

    public void setSharedPreferenceLastPlaylistPosition(int position) {
        setSharedPreferenceUserPosition(position);
    }

    public List<CategoryModel> getSharedPreferenceLiveCategory() {
        String json = settings.getString(LIVE_CATEGORY, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<CategoryModel>>() {
        }.getType());
    }

    public void setSharedPreferenceLiveCategory(List<CategoryModel> categories) {
        LayoutInflaterHelper.putString(settings, LIVE_CATEGORY, gson.toJson(categories));
    }

    /** Ids of the live categories the user hid. */
    public List<String> getSharedPreferenceInvisibleLiveCategory() {
        String json = settings.getString(INVISIBLE_LIVE_CATEGORY, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceInvisibleLiveCategory(List<String> categoryIds) {
        LayoutInflaterHelper.putString(settings, INVISIBLE_LIVE_CATEGORY, gson.toJson(categoryIds));
    }
}
