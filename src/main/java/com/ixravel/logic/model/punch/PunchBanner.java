package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The banner above the punch templates: picture, page it opens, and whether it is hidden. Read from
 * the "banner" object of the response.
 */
public class PunchBanner implements Serializable {

    private String image;
    private String url;
    private boolean isHidden;

    public static PunchBanner parser(JSONObject json) {
        JSONObject banner = SafeJson.optJsonObject(json, "banner");
        PunchBanner punchBanner = new PunchBanner();
        punchBanner.image = SafeJson.optStringOrEmpty(banner, "image");
        punchBanner.url = SafeJson.optStringOrEmpty(banner, "url");
        punchBanner.isHidden = SafeJson.optBoolean(banner, "isHidden");
        return punchBanner;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHidden() {
        return isHidden;
    }
}
