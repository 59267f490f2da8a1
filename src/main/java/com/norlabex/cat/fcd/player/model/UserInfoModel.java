/*
 * Login for one portal with url, username, password and expiry date; the setters let it be filled
 * before it is stored.
 */
package com.norlabex.cat.fcd.player.model;

/**
 * A saved login of one portal, kept in the preferences.
 */
public class UserInfoModel {

    /**
     * Username and password start as empty strings, so an unset login reads as "" rather than
     * null; expired_date and url have no default.
     */
    private String username = "";
    private String password = "";
    private String expired_date;
    private String url;

    public String getExpired_date() {
        return expired_date;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
