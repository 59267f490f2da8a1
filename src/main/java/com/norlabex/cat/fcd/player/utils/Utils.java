package com.norlabex.cat.fcd.player.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /** Hides the status and navigation bars; they come back only for a moment on a swipe. */
    public static void FullScreenCall(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Leaves the full-screen mode set by FullScreenCall. */
    public static void SmallScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static boolean checkIsTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Fire TV and other Amazon devices. */
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAppInstalled(Context context, String packageName, int flags) {
        try {
            context.getPackageManager().getPackageInfo(packageName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Folder for downloaded APKs and recordings: the app's external files folder, or its internal
     * files folder when there is no external storage. It is created if missing.
     */
    public static String getRootDirPath(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getApplicationContext().getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** XMLTV time such as "20240101203000 +0100" to epoch milliseconds; 0 when it cannot be read. */
    public static long getTimeInLocalMilli(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Index of the programme running now, or -1 when none is. */
    public static int findNowEvent(List<EPGEvent> events) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).isCurrent()) {
                return i;
            }
        }
        return -1;
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(milliSeconds));
    }

    public static Date getDateFromString(String dateFormat, String date) throws ParseException {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(date);
    }

    public static String getDateFromMillisecond(String dateFormat, long milliSeconds) {
        return getDate(milliSeconds, dateFormat);
    }

    /** Plain text to URL-safe Base64, the form the EPG adapters decode. */
    public static String encode64ToString(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE);
        } catch (Exception e) {
            return "";
        }
    }

    /** Milliseconds as "H:MM:SS", or "M:SS" under an hour; an unknown (negative) time as "0:00". */
    public static String milliSecondsToTimer(long milliseconds) {
        if (milliseconds < 0) return "0:00";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String timer = "";
        if (hours > 0) {
            timer = hours + ":" + (minutes < 10 ? "0" : "");
        }
        return timer + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /** Position as a percentage (0-100) of the duration; 0 when the duration is unknown. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** Seek-bar percentage (0-100) back to a position in milliseconds. */
    public static int progressToTimer(int progress, long totalDuration) {
        return (int) (totalDuration * progress / 100);
    }
}
