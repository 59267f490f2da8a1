/*
 * Serializable holder for a series' seasons and episodes, using Season and ListEpisode from the
 * player module. The constructor starts both fields non-null: an empty season list and a new
 * ListEpisode. The setters can still replace either with null.
 */
package tv.vol2.fatcattv.models;

import com.norlabex.cat.fcd.player.model.ListEpisode;
import com.norlabex.cat.fcd.player.model.Season;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoSerie implements Serializable {
    /**
     * Its contents depend on ListEpisode, and toString prints it through that class's own
     * toString.
     */
    public ListEpisode episodes;

    public List<Season> seasons;

    public InfoSerie() {
        this.seasons = new ArrayList<>();
        this.episodes = new ListEpisode();
    }

    @Override
    public String toString() {
        return "InfoSerie{" + "seasons=" + this.seasons + "episodes=" + this.episodes + '}';
    }

    public ListEpisode getEpisodes() {
        return this.episodes;
    }

    public List<Season> getSeasons() {
        return this.seasons;
    }

    public void setEpisodes(ListEpisode listEpisode) {
        this.episodes = listEpisode;
    }

    public void setSeasons(List<Season> list) {
        this.seasons = list;
    }
}
