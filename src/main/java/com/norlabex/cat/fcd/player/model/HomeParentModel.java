/*
 * Holds a published-channel id, which starts at 0, and a name getter.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

public class HomeParentModel implements Serializable {


    private String name;
    private long channelPublishedId =0;
    public HomeParentModel() {
    }

    /**
     * Returns a constant instead of the name field, so every instance gives the same result.
     */
    public String getName() {
        return "Fat Cat";
    }

    public long getChannelPublishedId() {
        return channelPublishedId;
    }

    public void setChannelPublishedId(long channelPublishedId) {
        this.channelPublishedId = channelPublishedId;
    }
}
