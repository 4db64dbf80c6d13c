/*
 * Maps a topic message's type string onto QUIT, MESSAGE or UNKNOWN, each constant carrying its own
 * type string.
 */
package com.ixravel.logic.model.topic;

import com.ixravel.commons.StringUtils;

public enum TopicMessageType {
    QUIT("QUIT"),
    MESSAGE(""),
    UNKNOWN("UNKNOWN");

    private String type;

    TopicMessageType(String type) {
        this.type = type;
    }

    /**
     * Compares the input case-insensitively with each constant's type string in declaration order,
     * so "quit" gives QUIT, and any unmatched value gives UNKNOWN.
     */
    public static TopicMessageType from(String type) {
        for (TopicMessageType tmpType : TopicMessageType.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(tmpType.type, type)) {
                return tmpType;
            }
        }

        return UNKNOWN;
    }

    public String getType() {
        return type;
    }
}
