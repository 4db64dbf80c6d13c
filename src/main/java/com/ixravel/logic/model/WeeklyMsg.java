/*
 * Holds one weekly-report entry as a mutable bean, with a setter for every field, and is filled by
 * code outside it. Strings start as "" and timestamp as 0, so an unfilled entry has no null text
 * fields.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * An entry of the weekly report: title, picture and page link.
 */
public class WeeklyMsg implements Serializable {

    private String id = "";
    private String image = "";
    private String title = "";
    private String url = "";
    private long timestamp;
    private String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as given with no unit conversion; it stays 0 until set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
