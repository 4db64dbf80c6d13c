/*
 * Pairs a live-house name with whether it is closed; both are set in the constructor and have no
 * setters.
 */
package com.ixravel.logic.model.liveclass;

public class LiveCloseState {

    private String liveHouseName;
    private boolean isClose;

    public LiveCloseState(String liveHouseName, boolean isClose) {
        this.liveHouseName = liveHouseName;
        this.isClose = isClose;
    }

    public String getLiveHouseName() {
        return liveHouseName;
    }


    public boolean isClose() {
        return isClose;
    }

}
