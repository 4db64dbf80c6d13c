/*
 * Holds one draft as an id and content string pair; both start null with the empty constructor,
 * and the setters accept any value, null included.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "DRAFT_CACHE_TABLE". One unsent draft by its key.
 */
public class DraftCacheTable {

    private String id;
    private String content;

    public DraftCacheTable() {
    }

    public DraftCacheTable(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
