package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A participant of a live class: the live state of the base plus the user's token, name, avatar
 * and whether they are in the room now.
 */
public class LiveUser extends BaseLiveUser {

    private String token = "";
    private String name = "";
    private String avatar = "";
    private boolean online;

    /** Builds a fresh user from JSON; the microphone starts closed. */
    public static LiveUser parse(JSONObject object) {
        LiveUser user = new LiveUser();
        user.fill(object);
        user.token = SafeJson.optStringOrEmpty(object, "token");
        user.name = SafeJson.optStringOrEmpty(object, "name");
        user.avatar = SafeJson.optStringOrEmpty(object, "avatar");
        user.online = SafeJson.optBoolean(object, "online");
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isOffline() {
        return !online;
    }

    public void switchStatus2Online() {
        online = true;
    }

    public void switchStatus2Offline() {
        online = false;
    }
}
