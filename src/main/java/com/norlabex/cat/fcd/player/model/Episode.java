/*
 * Gson model of one series episode. fromJson and toJson turn a whole list to and from JSON text.
 * getUrl builds the stream address from the user's host and credentials, the episode id and its
 * container extension.
 */
package com.norlabex.cat.fcd.player.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One episode of get_series_info. A list of them travels between screens as JSON.
 */
public class Episode implements Serializable {

    private String id;
    private String title;
    private String container_extension;
    private Info info;

    public static List<Episode> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Episode>>() {
        }.getType());
    }

    public static String toJson(List<Episode> episodes) {
        return new Gson().toJson(episodes);
    }

    public Info getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl(User user) {
        return user.getHost_url() + "/series/" + user.getUsername() + "/" + user.getPassword() + "/"
                + id + "." + container_extension;
    }
}
