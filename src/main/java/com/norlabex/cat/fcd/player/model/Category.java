package com.norlabex.cat.fcd.player.model;

/**
 * One entry of the home and settings menus: a name, a bundled drawable and an optional image
 * address from the configuration.
 */
public class Category {

    private String name;
    private int icon;
    private String image;

    public int getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
