/*
 * Holds three permission flags for live features; parse reads each one from the JSON key of the
 * same name.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class LivePermission implements Serializable {

    private boolean auth; // 权限
    private boolean liveCloudAuth;
    private boolean liveTab;

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isLiveCloudAuth() {
        return liveCloudAuth;
    }

    public void setLiveCloudAuth(boolean liveCloudAuth) {
        this.liveCloudAuth = liveCloudAuth;
    }

    public boolean isLiveTab() {
        return liveTab;
    }

    public void setLiveTab(boolean liveTab) {
        this.liveTab = liveTab;
    }

    /**
     * Returns a new object each time, with every flag set from the given JSON.
     */
    public static LivePermission parse(JSONObject jsonObject) {
        LivePermission permission = new LivePermission();
        permission.setAuth(SafeJson.optBoolean(jsonObject, "auth"));
        permission.setLiveCloudAuth(SafeJson.optBoolean(jsonObject, "liveCloudAuth"));
        permission.setLiveTab(SafeJson.optBoolean(jsonObject, "liveTab"));

        return permission;
    }
}
