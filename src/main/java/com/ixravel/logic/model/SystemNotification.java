/*
 * Holds one system notification as a mutable bean, filled and read through plain setters and
 * getters with no parsing of its own. String fields start as "" rather than null, and createTime
 * as 0, so a freshly built instance can be shown without null checks.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A system notification: title, text, link and type.
 */
public class SystemNotification implements Serializable {
    /** Swipe state of the list row: 0 closed, 1 opening, 2 closing, 3 open. */
    private int state;

    private String id = "";
    private String userId = "";
    private String url = "";
    private String type = "";
    private String title = "";
    private String content = "";
    /**
     * Stays 0 until setCreateTime is called, so an instance that was never given a time reads as
     * 0.
     */
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getState() {
        return state;
    }

    /**
     * The value is stored as given; keeping it within the four swipe states listed on the field is
     * up to the caller.
     */
    public void setState(int state) {
        this.state = state;
    }
}
