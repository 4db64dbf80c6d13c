/*
 * Carries one push message through handling. The socket and push types are fixed when it is built,
 * and the constructor is package-private, so only code in this package can create one. The payload
 * (a topic message or a private chat message), the source, target and room ids, and the extra data
 * are all filled later through setters. The handled flag is a mutable marker that any holder can
 * flip.
 */
package com.ixravel.logic.inner;

import com.ixravel.logic.model.PushMessageType;
import com.ixravel.logic.model.SocketMessageType;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.topic.TopicMessage;

public class PushMessageWrapper {
    private SocketMessageType socketMessageType;
    private PushMessageType pushMessageType;
    private TopicMessage topicMessage;
    private PrivateChatMessage privateChatMessage;
    private String sourceId;
    private String targetId;
    private String roomId;
    private String extraData;
    /**
     * Starts false; only setHandled changes it.
     */
    private boolean handled;

    /**
     * Only the two types are set here, so every other reference field stays null and handled stays
     * false until a setter runs.
     */
    PushMessageWrapper(SocketMessageType socketMessageType, PushMessageType pushMessageType) {
        this.socketMessageType = socketMessageType;
        this.pushMessageType = pushMessageType;
    }

    public SocketMessageType getSocketMessageType() {
        return socketMessageType;
    }

    public PushMessageType getPushMessageType() {
        return pushMessageType;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public TopicMessage getTopicMessage() {
        return topicMessage;
    }

    public void setTopicMessage(TopicMessage topicMessage) {
        this.topicMessage = topicMessage;
    }

    public PrivateChatMessage getPrivateChatMessage() {
        return privateChatMessage;
    }

    public void setPrivateChatMessage(PrivateChatMessage privateChatMessage) {
        this.privateChatMessage = privateChatMessage;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
