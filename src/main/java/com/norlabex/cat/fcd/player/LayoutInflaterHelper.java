package com.norlabex.cat.fcd.player;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.List;

/**
 * Small static helpers shared by the screens (dialog views, list rows) and by SharedPreferenceHelper.
 */
public class LayoutInflaterHelper {

    /**
     * Colours a dialog's container with the configuration's background colour (e.g. "#400000") and
     * returns the view with the given id from the dialog's root view.
     */
    public static View setBackgroundColorAndFindView(String color, View container, View root, int id) {
        container.setBackgroundColor(Color.parseColor(color));
        return root.findViewById(id);
    }

    /** Inflates a list row from the parent's context. */
    public static View inflate(View parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static void putString(SharedPreferences settings, String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** Stores the list as JSON; SharedPreferenceHelper reads it back with gson.fromJson and a TypeToken. */
    public static void putList(Gson gson, List<?> list, SharedPreferences.Editor editor, String key) {
        editor.putString(key, gson.toJson(list));
        editor.apply();
    }
}
