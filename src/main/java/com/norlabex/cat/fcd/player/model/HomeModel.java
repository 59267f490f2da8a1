/*
 * Holds five strings that the constructor sets together and the setters can change one at a time.
 * No value is checked, so any of them may be null or empty.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

public class HomeModel implements Serializable {

    private String name;
    private String image_url;
    private String channel_url;
    private String description;
    private String home_id;

    /**
     * Stores each argument exactly as given. All five parameters are Strings, so swapping two of
     * them still compiles. Callers must keep the order name, image URL, channel URL, description,
     * id.
     */
    public HomeModel(String name, String image_url, String channel_url, String description, String home_id) {
        this.name = name;
        this.image_url = image_url;
        this.channel_url = channel_url;
        this.description = description;
        this.home_id = home_id;
    }


    public String getChannel_url() {
        return channel_url;
    }

    public String getDescription() {
        return description;
    }

    public String getHome_id() {
        return home_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHome_id(String home_id) {
        this.home_id = home_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
