/*
 * Maps banner type strings onto enum constants, with UNKNOWN as the catch-all for anything
 * unmatched.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

public enum MessageBannerType {

    PUNCH_CARD("punchcard"),
    NOTICE("notice"),
    ACTIVITY("activity"),
    TOPIC("topic"),
    SURVEYV2("surveyv2"),
    UNKNOWN("unknown");

    private String type;

    MessageBannerType(String type) {
        this.type = type;
    }

    /**
     * Scans the constants in declaration order and compares them case-insensitively through
     * StringUtils. For example, "Notice" gives NOTICE, while "survey" gives UNKNOWN because only
     * "surveyv2" is listed.
     */
    public static MessageBannerType from(String key) {
        for (MessageBannerType t : MessageBannerType.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(t.type, key)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    public String getType() {
        return type;
    }
}
