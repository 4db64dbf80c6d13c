/*
 * Maps one link JSON object into an Extras.ExtrasLink. It copies the text fields, passes the image
 * URL through UrlAdapter.convertTencentUrl, and reduces the "type" string to LINK or UNKNOWN.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Extras;

import org.json.JSONObject;

public class ExtrasLinkParser {
    public static Extras.ExtrasLink parseExtrasLink(JSONObject json) {
        Extras.ExtrasLink link = new Extras.ExtrasLink();

        link.setTitle(SafeJson.optStringOrEmpty(json, "title"));
        link.setContent(SafeJson.optStringOrEmpty(json, "content"));
        link.setUrl(SafeJson.optStringOrEmpty(json, "url"));
        link.setImage(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(json, "image")));
        link.setPeriodical(SafeJson.optStringOrEmpty(json, "periodical"));
        // Only an exact, case-sensitive match with LINK's value selects LINK, and any other value
        // becomes UNKNOWN.
        if (Extras.ExtraLinkType.LINK.getValue().equals(SafeJson.optString(json, "type", ""))) {
            link.setType(Extras.ExtraLinkType.LINK);
        } else {
            link.setType(Extras.ExtraLinkType.UNKNOWN);
        }

        return link;
    }
}
