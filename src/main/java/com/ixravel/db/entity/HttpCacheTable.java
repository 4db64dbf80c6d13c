/*
 * Holds one cached response as an id, a timestamp and the stored value string.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "HTTP_CACHE_TABLE". The last body of one cached request.
 */
public class HttpCacheTable {

    private String id;
    /**
     * A primitive long, so unlike the two strings it can never be null, and it is 0 after the
     * empty constructor.
     */
    private long timestamp;
    private String value;

    public HttpCacheTable() {
    }

    public HttpCacheTable(String id, long timestamp, String value) {
        this.id = id;
        this.timestamp = timestamp;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
