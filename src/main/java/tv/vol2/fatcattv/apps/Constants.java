package tv.vol2.fatcattv.apps;

import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.CategoryModel;

public class Constants {

    /**
     * The offset that turns the portal's local "yyyy-MM-dd HH:mm:ss" times (read on this device's
     * clock) into real time: timestamp_now in ms minus time_now read as a local time. It is set
     * for this run and kept in the saved user, where the launchers read it at their next start.
     */
    public static void setServerTimeOffset(long timestampNow, String timeNow) {
        try {
            long serverLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeNow).getTime();
            MasterMindsApp.SEVER_OFFSET = timestampNow * 1000 - serverLocal;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SharedPreferenceHelper helper = new SharedPreferenceHelper(MasterMindsApp.instance);
        User user = helper.getSharedPreferenceUser();
        if (user != null) {
            user.setOffset(MasterMindsApp.SEVER_OFFSET);
            helper.setSharedPreferenceUser(user);
        }
    }

    /** Rebuilds the shown live categories: the saved ones minus the hidden ids. */
    public static List<CategoryModel> getLiveFilter(List<String> hiddenIds) {
        List<CategoryModel> filter = new ArrayList<>();
        for (CategoryModel category : new SharedPreferenceHelper(MasterMindsApp.instance).getSharedPreferenceLiveCategory()) {
            if (!hiddenIds.contains(category.getId())) {
                filter.add(category);
            }
        }
        MasterMindsApp.live_categories_filter = filter;
        return filter;
    }
}
