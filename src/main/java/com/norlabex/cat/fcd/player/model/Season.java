/*
 * Gson model of a season; ListEpisode keys its episode map by this number written as a string.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

/**
 * One item of the "seasons" list of get_series_info.
 */
public class Season implements Serializable {

    private int season_number;
    private String name;
    private String cover;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getSeason_number() {
        return season_number;
    }
}
