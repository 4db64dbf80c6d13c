/*
 * Lists the three stages of a live session, each tied to a fixed integer code from 0 to 2 that
 * equals its ordinal.
 */
package com.ixravel.logic.model.liveclass;

/**
 * 直播状态
 */
public enum LiveStatus {

    PRE(0),
    ON(1),
    AFTER(2);

    private int code;

    LiveStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
