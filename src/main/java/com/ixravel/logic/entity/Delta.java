package com.ixravel.logic.entity;

/**
 * A change to one class (or its members) announced to the screens that show it; empty means
 * "reload everything".
 */
public class Delta {

    public static final Delta empty = new Delta(null, DeltaDataType.UNKNOWN);

    private final String id;
    private final DeltaDataType type;

    public Delta(String id, DeltaDataType type) {
        this.id = id;
        this.type = type;
    }
}
