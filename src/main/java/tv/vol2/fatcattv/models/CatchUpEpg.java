package tv.vol2.fatcattv.models;

import java.io.Serializable;

/**
 * One programme of get_simple_data_table ("epg_listings"). title and description are Base64;
 * start and end are the server's "yyyy-MM-dd HH:mm:ss", the timestamps epoch seconds.
 */
public class CatchUpEpg implements Serializable {
    private String title;
    private String description;
    private String start;
    private String end;
    private String start_timestamp;
    private String stop_timestamp;
    private int now_playing;
    private int has_archive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public String getStop_timestamp() {
        return stop_timestamp;
    }

    public int getNow_playing() {
        return now_playing;
    }

    public int getHas_archive() {
        return has_archive;
    }
}
