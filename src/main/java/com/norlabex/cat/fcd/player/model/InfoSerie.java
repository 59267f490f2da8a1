/*
 * Groups a list of Season objects with a ListEpisode. Both are created at construction, so the
 * getters return null only if a setter was given null.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoSerie implements Serializable {
    /**
     * These fields are package-private, so other classes in this package can replace them directly
     * without going through the setters.
     */
    List<Season> seasons = new ArrayList<>();
    ListEpisode episodes = new ListEpisode();

    @Override public String toString() {
        return "InfoSerie{" +
                "seasons=" + seasons +
                "episodes=" + episodes +
                '}';
    }

    public ListEpisode getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ListEpisode episodes) {
        this.episodes = episodes;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes seasons changes this
     * object.
     */
    public List<Season> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

}
