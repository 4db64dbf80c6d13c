/*
 * Read-only view of whoever handed in a result, built by parse from a JSON object with the keys
 * id, displayName and avatar. Each missing key gives "", and there are no setters, so parse is the
 * only way to fill it.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Who handed in an oral calculation result: id, shown name and avatar.
 */
public class SenderView implements Serializable {

    private String id;
    private String displayName;
    private String avatar;

    public static SenderView parse(JSONObject json) {
        SenderView sender = new SenderView();
        sender.id = SafeJson.optStringOrEmpty(json, "id");
        sender.displayName = SafeJson.optStringOrEmpty(json, "displayName");
        sender.avatar = SafeJson.optStringOrEmpty(json, "avatar");
        return sender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }
}
