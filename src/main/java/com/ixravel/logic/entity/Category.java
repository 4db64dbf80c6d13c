package com.ixravel.logic.entity;

/**
 * The parts of the app a guidance text can open; the share link is the path of the app link that
 * opens it.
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

    /** The app link path of a category; empty for none. */
    public static String getShareLink(Category category) {
        return category == null ? "" : category.value;
    }
}
