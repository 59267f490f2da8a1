/*
 * Static helpers. One reformats a date string from one SimpleDateFormat pattern to another. One
 * finds the first readable folder under /storage other than emulated and self. One launches the
 * system package installer on an APK file, using a FileProvider content URI from Android 7.0 on
 * and a file URI before that.
 */
package com.norlabex.cat.fcd.player.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Function {

    /** Reformats a date string, e.g. ("yyyy-MM-dd HH:mm:ss", "hh:mm a", "2000-01-01 13:05:00") gives "01:05 PM"; "" when it cannot be read. */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        try {
            // Both formats use the default locale, so month and AM/PM names in the input and the
            // output follow the device language.
            SimpleDateFormat input = new SimpleDateFormat(inputFormat, Locale.getDefault());
            SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return output.format(input.parse(inputDate));
        } catch (ParseException e) {
            return "";
        }
    }

    /** Path of a mounted removable drive (USB stick) under /storage, or "" when there is none. */
    public static String getUSB() {
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                // The first entry that passes is returned, and emulated and self are skipped.
                // listFiles gives no fixed order, so with two drives either one may be returned.
                if (!name.equals("emulated") && !name.equals("self") && volume.isDirectory() && volume.canRead()) {
                    return volume.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /** Opens the system installer on a downloaded APK. */
    public static void executeInstallAPk(Context context, File file) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            Uri uri = FileProvider.getUriForFile(context, "com.norlabex.cat.fcd.player.provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
