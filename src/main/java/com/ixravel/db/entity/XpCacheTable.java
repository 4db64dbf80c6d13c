package com.ixravel.db.entity;

/**
 * Entity mapped to table "XP_CACHE_TABLE". One value stored for the XP programs.
 */
public class XpCacheTable {

    private String key;
    private String value;

    public XpCacheTable() {
    }

    public XpCacheTable(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
