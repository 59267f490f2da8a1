/*
 * Wraps a list of Epg entries as one serializable reply, and toString prints the whole list.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyEpg  implements Serializable {

    @Override
    public String toString() {
        return "ReplyEpg{" +
                "epg_listings=" + epg_listings +
                '}';
    }

    /**
     * Starts as an empty list, so reads before any set return an empty list; setEpg_listings
     * replaces the reference with whatever is passed.
     */
    List<Epg> epg_listings = new ArrayList<>();

    public List<Epg> getEpg_listings() {
        return epg_listings;
    }

    public void setEpg_listings(List<Epg> epg_listings) {
        this.epg_listings = epg_listings;
    }
}
