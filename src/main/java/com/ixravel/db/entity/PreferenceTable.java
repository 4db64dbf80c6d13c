/*
 * Plain holder for one row of the preference table: a boxed Long index that is the primary key and
 * stays null until set, and a string value that may be null.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "PREFERENCE_TABLE". One stored setting by its number.
 */
public class PreferenceTable {

    private Long index;
    private String value;

    public PreferenceTable() {
    }

    public PreferenceTable(Long index, String value) {
        this.index = index;
        this.value = value;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
