/*
 * Reply and comment event kinds keyed by lowercase type strings. from compares case-insensitively
 * against each type string, so "PRAISE" yields PRAISE, and unmatched input returns UNKNOWN.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum ReplyCommentType implements Serializable {
    UNKNOWN("unknown"),
    COMMENT ("comment"),
    UNCOMMENT("uncomment"),
    PRAISE("praise"),
    ;

    private final String type;

    private ReplyCommentType(String type) {
        this.type = type;
    }

    public static ReplyCommentType from(String type) {
        for (ReplyCommentType elem : values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(elem.type, type)) {
                return elem;
            }
        }

        return UNKNOWN;
    }

    public String getType() {
        return type;
    }
}
