/*
 * Builds an applet link entry from JSON. It reads the applet's own type, icon and classroom flag,
 * lets the base link class fill its shared fields from the same object, and then attaches optional
 * extras. The extras hold a nested action that describes how an action button is shown.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

public class Applets extends BaseLink {

    private String type;
    private String icon;
    private boolean showInClassroom;
    private AppletsExtra extras;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isShowInClassroom() {
        return showInClassroom;
    }

    public void setShowInClassroom(boolean showInClassroom) {
        this.showInClassroom = showInClassroom;
    }

    public AppletsExtra getExtras() {
        return extras;
    }

    public void setExtras(AppletsExtra extras) {
        this.extras = extras;
    }

    /**
     * Missing type or icon keys come through the OrEmpty helper rather than as null.
     */
    public static Applets parse(JSONObject jsonObject) {
        Applets applet = new Applets();
        applet.setType(SafeJson.optStringOrEmpty(jsonObject, "type"));
        applet.setIcon(SafeJson.optStringOrEmpty(jsonObject, "icon"));
        applet.setShowInClassroom(SafeJson.optBoolean(jsonObject, "showInClassroom"));
        // Inherited link fields are read from the same JSON object that supplied the fields above.
        applet.fill(jsonObject);
        // The extras are parsed only when the key exists, so an applet without "extras" keeps a
        // null getExtras().
        if (SafeJson.hasKey(jsonObject, "extras")) {
            applet.setExtras(AppletsExtra.parser(SafeJson.optJsonObject(jsonObject, "extras")));
        }
        return applet;
    }
}
