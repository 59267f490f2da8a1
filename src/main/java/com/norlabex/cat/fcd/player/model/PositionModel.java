package com.norlabex.cat.fcd.player.model;

/**
 * Saved playback position (ms) of one title, kept in the preferences.
 */
public class PositionModel {

    private String name;
    private long position;

    public String getName() {
        return name;
    }

    public long getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
