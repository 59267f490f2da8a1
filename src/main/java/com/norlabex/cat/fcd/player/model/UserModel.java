/*
 * A portal entry with a display name and its base url, read-only after parsing.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

/**
 * One portal of the configuration's "host_urls".
 */
public class UserModel implements Serializable {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
