package com.ixravel.logic.entity;

import com.ixravel.commons.AppConfig;

/**
 * The parts of the app a guidance text can open; the share link is the address of the part's guide
 * page, which the app's link opens.
 */
public enum Category {
    SLIP("slip"), VIDEO("video"), GROWTH("growth"), ACTIVITY("activity"), CHAT("chat"),
    SURVEY("survey"), NOTICE("notice"), QUALITY("quality"), MODEL("model"), PRACTICE("practice");

    private final String value;

    Category(String value) {
        this.value = value;
    }

    /** Case-insensitive; null for anything else. */
    public static Category from(String value) {
        for (Category category : values()) {
            if (category.value.equalsIgnoreCase(value)) {
                return category;
            }
        }
        return null;
    }

    /** The address of a category's guide page on the app's web host; empty for none. */
    public static String getShareLink(Category category) {
        return category == null ? "" : AppConfig.instance.serverConfig().getGuideUrl(category.value);
    }
}
