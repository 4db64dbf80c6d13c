// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): RoomParams.
package com.herewhite.sdk;

public class RoomParams {
    private final String uuid;
    private final String roomToken;
    private final Object userPayload;
    private boolean writable = true;

    public RoomParams(String uuid, String roomToken, Object userPayload) {
        this.uuid = uuid;
        this.roomToken = roomToken;
        this.userPayload = userPayload;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }
}
