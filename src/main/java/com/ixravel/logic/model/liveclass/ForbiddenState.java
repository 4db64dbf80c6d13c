/*
 * Pairs a live-house name with whether it is muted; both values are set once in the constructor
 * and only read afterwards.
 */
package com.ixravel.logic.model.liveclass;

public class ForbiddenState {

    private String liveHouseName;
    private boolean forbidden;

    public ForbiddenState(String liveHouseName, boolean forbidden) {
        this.liveHouseName = liveHouseName;
        this.forbidden = forbidden;
    }

    public String getLiveHouseName() {
        return liveHouseName;
    }

    public boolean isForbidden() {
        return forbidden;
    }
}
