package tv.vol2.fatcattv.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The first start's Utils plus the two helpers of the catch-up overlay.
 */
public class Utils extends com.norlabex.cat.fcd.player.utils.Utils {

    /** A moment in ms as a clock time on this device, "08:30 PM" (12-hour) or "20:30". */
    public static String formatTime(long milliSeconds, boolean is12Hour) {
        return new SimpleDateFormat(is12Hour ? "hh:mm a" : "HH:mm", Locale.getDefault()).format(new Date(milliSeconds));
    }

    /** Decodes the portal's URL-safe Base64 as UTF-8; "" for bad input. */
    public static String decode64String(String text) {
        try {
            return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
