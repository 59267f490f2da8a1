package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

public class HomeParentModel implements Serializable {


    private String name;
    private long setChannelPublishedId =0;
    public HomeParentModel() {
    }

    public String getName() {
        return "Fat Cat";
    }

    public long getSetChannelPublishedId() {
        return setChannelPublishedId;
    }

    public void setSetChannelPublishedId(long setChannelPublishedId) {
        this.setChannelPublishedId = setChannelPublishedId;
    }
}
