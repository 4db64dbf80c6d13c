/*
 * Describes a hands-up event. The code tells whether the event concerns one user or clears
 * everyone, and liveUser names the user in the per-user case.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * 当前有用户举手
 */
public class LiveHandsUp {

    public static final int CODE_ACTION_PEER = 0; // 有人举手或者取消举手
    public static final int CODE_CANCEL_ALL = 1; // 取消所有人的举手

    public static final String EVENT_NAME = "handsUp";

    private int code; // 状态码
    private LiveUser liveUser;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LiveUser getLiveUser() {
        return liveUser;
    }

    public void setLiveUser(LiveUser liveUser) {
        this.liveUser = liveUser;
    }

    /**
     * Leaves liveUser null, because clearing all hands concerns no single user.
     */
    public static LiveHandsUp createCancelAll() {
        LiveHandsUp liveHandsUp = new LiveHandsUp();
        liveHandsUp.setCode(CODE_CANCEL_ALL);

        return liveHandsUp;
    }

    public static LiveHandsUp createActionPeer(LiveUser liveUser) {
        LiveHandsUp liveHandsUp = new LiveHandsUp();
        liveHandsUp.setCode(CODE_ACTION_PEER);
        liveHandsUp.setLiveUser(liveUser);

        return liveHandsUp;
    }

    /**
     * Reads the code and passes the nested liveUser object to LiveUser.parse. The code is stored
     * as read, so values other than 0 and 1 are kept without a check.
     */
    public static LiveHandsUp parse(JSONObject jsonObject) {
        LiveHandsUp live = new LiveHandsUp();
        live.setCode(SafeJson.optIntOrZero(jsonObject, "code"));
        live.setLiveUser(LiveUser.parse(SafeJson.optJsonObject(jsonObject, "liveUser")));

        return live;
    }
}
