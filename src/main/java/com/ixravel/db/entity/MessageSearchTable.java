/*
 * Plain data holder for one searchable message: an id, title and content text, an int category, a
 * long timestamp and a raw string. The all-fields constructor assigns its six arguments in that
 * order, and the setters store values as given.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "MESSAGE_SEARCH_TABLE". One message as the local search sees it.
 */
public class MessageSearchTable {

    private String id;
    private String title;
    private String content;
    /**
     * An int here, whereas MessageCacheTable keeps category as a String, so values need converting
     * when moved between the two.
     */
    private int category;
    private long timestamp;
    private String raw;

    /**
     * Leaves the four strings null and category and timestamp at 0.
     */
    public MessageSearchTable() {
    }

    public MessageSearchTable(String id, String title, String content, int category, long timestamp, String raw) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.category = category;
        this.timestamp = timestamp;
        this.raw = raw;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
