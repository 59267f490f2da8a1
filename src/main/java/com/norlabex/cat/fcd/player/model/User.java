/*
 * Holds an account's login data together with the status details returned for it, such as auth,
 * expiry and creation times, connection counts, a message and the host URL. getUserId builds an
 * identifier by joining the host URL, username and password and then stripping separator
 * characters. exp_date and offset start at 0, while every other field starts null. toString prints
 * the credentials, status, auth, times and host, but not the connection counts, message or offset.
 */
package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

public class User implements Serializable {

    private String username ;
    private String password ;
    private String status;
    private String auth;
    /**
     * A boxed Long that defaults to 0, while created_at starts null; the setters accept null.
     */
    private Long exp_date = 0L;
    private String active_cons;
    private Long created_at;
    private String message;
    /**
     * Connection counts are stored as strings, not numbers.
     */
    private String max_connections;
    private String host_url;
    private Long offset = 0L;

    public String getUserId(){
        String id = host_url+getUsername()+getPassword();
        // replaceAll takes a regular expression, so . ? and $ are escaped to match them literally.
        id= id.replaceAll(":","")
                .replaceAll("/","")
                .replaceAll("\\.","")
                .replaceAll("\\?","")
                .replaceAll("=","")
                .replaceAll("\\&","")
                .replaceAll("\\$","");
        return id;
    }

    @Override
    public String toString() {
        return "User{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", status='" + status + '\'' +
                ", auth='" + auth + '\'' +
                ", exp_date='" + exp_date + '\'' +
                ", created_at='" + created_at + '\'' +
                ", host_url='" + host_url + '\'' +
                '}';
    }

    public String getActive_cons() {
        return active_cons;
    }

    public String getAuth() {
        return auth;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public Long getExp_date() {
        return exp_date;
    }

    public String getHost_url() {
        return host_url;
    }

    public String getMax_connections() {
        return max_connections;
    }

    public String getMessage() {
        return message;
    }

    public Long getOffset() {
        return offset;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setActive_cons(String active_cons) {
        this.active_cons = active_cons;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public void setExp_date(Long exp_date) {
        this.exp_date = exp_date;
    }

    public void setHost_url(String host_url) {
        this.host_url = host_url;
    }

    public void setMax_connections(String max_connections) {
        this.max_connections = max_connections;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
