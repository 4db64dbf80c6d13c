package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The answer about a lecture request: its data (whether applied, until when, the note to show).
 */
public class InviteModel implements Serializable {

    private InviteData data;

    public static InviteModel get(JSONObject json) {
        InviteModel model = new InviteModel();
        model.data = InviteData.get(SafeJson.optJsonObject(json, "data"));
        return model;
    }

    public InviteData getData() {
        return data;
    }
}
