/*
 * Holds one live-class participant: a user id plus hands-up, broadcasting and muted flags, filled
 * from a JSON object by parse or fill. The broadcast flag also serves as the microphone state, so
 * the microphone methods and setBroadcast read and change the same field.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseLiveUser implements Serializable {

    private int uid; // 服务端用户id
    private boolean handsUp; // 是否举手（无记录为false）
    private boolean broadcast; // 是否正在直播（无记录为false）
    private boolean forbidden; // 是否被禁言

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isHandsUp() {
        return handsUp;
    }

    public void setHandsUp(boolean handsUp) {
        this.handsUp = handsUp;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Reads the broadcast field, so opening or closing the microphone also changes what
     * isBroadcast returns.
     */
    public boolean isOpenMicrophone() {
        return broadcast;
    }

    public void closeMicrophone() {
        broadcast = false;
    }

    public void openMicrophone() {
        broadcast = true;
    }

    public void switchMicrophoneStatus() {
        broadcast = !broadcast;
    }

    public void switchRaiseHandStatus() {
        handsUp = !handsUp;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    /**
     * Reads only uid, handsUp and forbidden; broadcast is not taken from JSON and keeps whatever
     * value the object already had.
     */
    public void fill(JSONObject jsonObject) {
        setUid(SafeJson.optIntOrZero(jsonObject, "uid"));
        setHandsUp(SafeJson.optBoolean(jsonObject, "handsUp"));
        setForbidden(SafeJson.optBoolean(jsonObject, "forbidden"));
    }

    /**
     * Builds a fresh instance and hands it to fill, so the broadcast flag of the result stays at
     * its default false.
     */
    public static BaseLiveUser parse(JSONObject object) {
        BaseLiveUser live = new BaseLiveUser();
        live.fill(object);
        return live;
    }
}
