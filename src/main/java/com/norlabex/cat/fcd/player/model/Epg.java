package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of the portal's epg_listings. Title and description are Base64 text; start and end are
 * "yyyy-MM-dd HH:mm:ss" in the portal's time.
 */
public class Epg implements Serializable {

    private String title;
    private String description;
    private String start;
    private String end;
    private int has_archive;

    public String getDescription() {
        return description;
    }

    public String getEnd() {
        return end;
    }

    public int getHas_archive() {
        return has_archive;
    }

    public String getStart() {
        return start;
    }

    /**
     * The end time; the portal sends it as "end".
     */
    public String getStop() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Catch-up address of this programme on the channel:
     * host/timeshift/user/password/duration in minutes/start as yyyy-MM-dd:HH-mm/stream_id.ts
     */
    public String getUrl(User user, Channel channel) {
        SimpleDateFormat listingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime = start;
        long minutes = 0;
        try {
            Date startDate = listingFormat.parse(start);
            Date endDate = listingFormat.parse(end);
            minutes = (endDate.getTime() - startDate.getTime()) / 60000L;
            startTime = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return user.getHost_url() + "/timeshift/" + user.getUsername() + "/" + user.getPassword() + "/"
                + minutes + "/" + startTime + "/" + channel.getStream_id() + ".ts";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
