/*
 * Pairs a User with a ServerModel as one response; the server part is read and written through
 * getServerModel and setServerModel, whose names differ from the server_info field.
 */
package com.norlabex.cat.fcd.player.model;

public class UserResponse {

    private User user_info;
    private ServerModel server_info;

    @Override
    public String toString() {
        // The two parts are separated by a single quote rather than a comma.
        return "UserResponse{" +
                "user_info=" + user_info +
                "'" + "server_info="+server_info +
                '}';
    }

    public ServerModel getServerModel() {
        return server_info;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setServerModel(ServerModel server_info) {
        this.server_info = server_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }
}
