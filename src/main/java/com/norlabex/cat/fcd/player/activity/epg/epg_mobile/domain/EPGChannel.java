/*
 * Plain mutable model of one EPG channel that holds strings for image, name, IDs and links, plus
 * an optional list of events. It has no logic: each getter returns its field as stored, and each
 * setter replaces it. Any field not passed to a constructor or set later stays null.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain;

import java.util.ArrayList;

/**
 * This is a domain model for channel. Has ImageURL and ID's
 */
public class EPGChannel {

    private String imageURL;
    private String name;
    private String link;
    private String channelID;
    /**
     * Null until setEventList is called, because neither constructor sets it.
     */
    private ArrayList<EPGEvent> eventList;

    public EPGChannel() {
    }


    /**
     * Sets only the image, name and channel ID, so link, eventList and the four stream fields stay
     * null.
     */
    public EPGChannel(String imageURL, String name, String channelID) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
    }

    public String getChannelID() {
        return channelID;
    }

    /**
     * Returns the stored list itself, so callers that change it change this channel's events.
     */
    public ArrayList<EPGEvent> getEventList() {
        return eventList;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getIs_premiered() {
        return is_premiered;
    }

    public String getLink() {
        return link;
    }

    public String getLink_live() {
        return link_live;
    }

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getUrl() {
        return url;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setEventList(ArrayList<EPGEvent> eventList) {
        this.eventList = eventList;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setIs_premiered(String is_premiered) {
        this.is_premiered = is_premiered;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLink_live(String link_live) {
        this.link_live = link_live;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * These fields are declared after the accessors, which is legal in Java; they stay null until
     * their setters run.
     */
    private String stream_id;
    private String is_premiered;
    private String link_live;
    private String url;

}
