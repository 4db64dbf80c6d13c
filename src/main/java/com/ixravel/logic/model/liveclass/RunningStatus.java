/*
 * Running or paused state, each with its string value, where UNKNOWN carries the empty string. No
 * lookup from a string back to a constant is defined here.
 */
package com.ixravel.logic.model.liveclass;

public enum RunningStatus {

    RUNNING("running"),
    PAUSE("pause"),
    UNKNOWN("");

    private final String value;

    RunningStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
