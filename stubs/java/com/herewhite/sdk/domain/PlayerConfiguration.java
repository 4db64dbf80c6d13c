// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): PlayerConfiguration.
package com.herewhite.sdk.domain;

public class PlayerConfiguration {
    private final String room;
    private final String roomToken;
    private Long beginTimestamp;
    private Long duration;

    public PlayerConfiguration(String room, String roomToken) {
        this.room = room;
        this.roomToken = roomToken;
    }

    public void setBeginTimestamp(Long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
