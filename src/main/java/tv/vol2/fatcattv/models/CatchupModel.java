/*
 * Serializable holder grouping CatchUpEpg events under a day-of-week string and a name. It sets no
 * defaults, so all three fields, including the event list, are null until their setters run.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;
import java.util.List;

public class CatchupModel implements Serializable {
    private String dayofweek;
    private List<CatchUpEpg> epgEvents;
    private String name;



    public String getDayofweek() {
        return this.dayofweek;
    }

    public List<CatchUpEpg> getEpgEvents() {
        return this.epgEvents;
    }

    public String getName() {
        return this.name;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public void setEpgEvents(List<CatchUpEpg> epgEvents) {
        this.epgEvents = epgEvents;
    }

    public void setName(String name) {
        this.name = name;
    }
}
