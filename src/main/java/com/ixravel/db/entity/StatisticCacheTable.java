/*
 * Plain holder for one row of the statistic cache table: a text id used as primary key, plus
 * nullable userId and content strings. The one-argument constructor sets only the id and leaves
 * the other two null for later setters.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "STATISTIC_CACHE_TABLE". One batch of statistic events waiting for upload.
 */
public class StatisticCacheTable {

    private String id;
    private String userId;
    private String content;

    public StatisticCacheTable() {
    }

    public StatisticCacheTable(String id) {
        this.id = id;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
