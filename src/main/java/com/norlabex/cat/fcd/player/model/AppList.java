package com.norlabex.cat.fcd.player.model;

import android.graphics.drawable.Drawable;

public class AppList {

    private String name;

    private String package_name;

    public final Drawable icon;

    public AppList(String name, Drawable icon, String package_name) {
        this.name = name;
        this.icon = icon;
        this.package_name = package_name;
    }

    public Drawable getIcon() {
        return icon;
    }


    public String getName() {
        return name;
    }

    public String getPackage_name() {
        return package_name;
    }
}
