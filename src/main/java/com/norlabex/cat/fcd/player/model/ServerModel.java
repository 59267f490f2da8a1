package com.norlabex.cat.fcd.player.model;

/**
 * The "server_info" object of the portal login answer.
 */
public class ServerModel {

    private long timestamp_now;
    private String time_now;

    public String getTime_now() {
        return time_now;
    }

    public long getTimestamp_now() {
        return timestamp_now;
    }
}
