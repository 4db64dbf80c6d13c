/*
 * Generic envelope for a real-time message: a sender, a receiver, an action of type A, content of
 * type M and a timestamp. The type bounds tie actions to RtmAction and contents to
 * RtmMessageContent, so one class serves every kind of action.
 */
package com.ixravel.logic.model.liveclass;

import java.io.Serializable;

public class RtmMessage<A extends RtmAction, M extends RtmMessageContent> implements Serializable {

    /**
     * Five key names, one matching each field declared below.
     */
    public static final String KEY_SENDER = "sender";
    public static final String KEY_RECEIVER = "receiver";
    public static final String KEY_ACTION = "action";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TIMESTAMP = "timestamp";

    private RtmMessageSender sender; // 消息发送者
    private RtmMessageReceiver receiver; // 消息接收者
    private A action; // 消息动作
    private M message; // 消息内容
    /**
     * Stored as text exactly as it was set; nothing here parses or checks it.
     */
    private String timestamp; // 消息发送的时间戳

    public RtmMessageSender getSender() {
        return sender;
    }

    public void setSender(RtmMessageSender sender) {
        this.sender = sender;
    }

    public RtmMessageReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(RtmMessageReceiver receiver) {
        this.receiver = receiver;
    }

    public A getAction() {
        return action;
    }

    public void setAction(A action) {
        this.action = action;
    }

    public M getMessage() {
        return message;
    }

    public void setMessage(M message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
