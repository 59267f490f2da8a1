/*
 * Serializable wrapper around a list of CatchUpEpg listings. The list starts empty rather than
 * null, so reading a fresh instance is safe unless the setter is later given null.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatchUpEpgResponse implements Serializable {

    public List<CatchUpEpg> epg_listings = new ArrayList<>();

    @Override
    public String toString() {
        // Prints the list through its own toString, so its output depends on CatchUpEpg's
        // toString.
        return "CatchUpEpgResponse{" +
                "epg_listings=" + epg_listings +
                '}';
    }

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }

    public void setEpg_listings(List<CatchUpEpg> epg_listings) {
        this.epg_listings = epg_listings;
    }
}
