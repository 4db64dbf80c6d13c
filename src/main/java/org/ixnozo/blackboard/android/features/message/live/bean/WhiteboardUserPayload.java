package org.ixnozo.blackboard.android.features.message.live.bean;

/**
 * The user payload sent along when joining a whiteboard room: who joins.
 */
public class WhiteboardUserPayload {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
