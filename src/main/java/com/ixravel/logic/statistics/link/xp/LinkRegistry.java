/*
 * Holds a static map from button id to XpRouteUrl, filled once when the class loads. create builds
 * each URL with fixed route values and only the button id changing.
 */
package com.ixravel.logic.statistics.link.xp;

import java.util.HashMap;
import java.util.Map;

/**
 * <p> Description  : XP构建者.</p>
 */
public final class LinkRegistry {

    public static Map<String, XpRouteUrl> links = new HashMap<>();

    static {
        links.put("20097.18", create("20097.18"));
        links.put("20125.1", create("20125.1"));
    }

    public static XpRouteUrl create(String buttonId) {
        return new XpRouteUrl("xp-notice",
                buttonId, "/popup", "/index.html", 1);
    }
}
