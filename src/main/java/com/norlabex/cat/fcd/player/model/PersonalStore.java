/*
 * Gson model of one installable application: display fields, the download url, an int version_code
 * and a long added_date. There are no setters, so the values come only from the parsed JSON.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

/**
 * One application of the store and add-on lists (and of the configuration's "apps").
 */
public class PersonalStore implements Serializable {

    private String name;
    private long added_date;
    private String description;
    private String version;
    private String icon;
    private String id;
    private int version_code;
    private String url;

    public long getAdded_date() {
        return added_date;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }
}
