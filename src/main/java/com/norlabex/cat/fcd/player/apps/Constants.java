package com.norlabex.cat.fcd.player.apps;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    /** Programme times in the EPG info bar, e.g. "08:30 PM" (the form the EPG rows use). */
    public static SimpleDateFormat getEPGTimeFormat() {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
