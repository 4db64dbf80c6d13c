/*
 * Serializable wrapper around the single action parsed from an applet's extras object.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class AppletsExtra implements Serializable {
    private AppletsAction action;

    public static AppletsExtra parser(JSONObject jsonObject) {
        AppletsExtra extra = new AppletsExtra();
        // The action is parsed without checking that the "action" key is present.
        extra.setAction(AppletsAction.parser(SafeJson.optJsonObject(jsonObject, "action")));
        return extra;
    }

    public AppletsAction getAction() {
        return action;
    }

    public void setAction(AppletsAction action) {
        this.action = action;
    }
}
