package com.ixravel.logic.entity;

/**
 * Kind of change in a sync event ("type" of the server's change lists), and of the changes the
 * facades announce.
 */
public enum DeltaDataType {
    ADD, UPDATE, DELETE, SETTING, REVOKE, UPDATE_USER, UNKNOWN;

    /** Case-insensitive; anything else gives UNKNOWN. */
    public static DeltaDataType from(String type) {
        for (DeltaDataType value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
