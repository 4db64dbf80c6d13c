/*
 * Records one written answer to a fill-in question: the sender's id, the text and the time it was
 * created, each stored and returned as given.
 */
package com.ixravel.logic.model.survey;

import java.io.Serializable;

/**
 * One answer to a fill-in question: who wrote what and when.
 */
public class BlankDetail implements Serializable {

    private String senderId = "";
    private String content = "";
    /**
     * The creation time as a long; it is 0 until set, and this class does not fix its unit.
     */
    private long createTime;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
