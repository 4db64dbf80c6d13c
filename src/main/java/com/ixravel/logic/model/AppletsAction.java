/*
 * Serializable description of an applet's action button: whether it is shown, plus its style,
 * icon, title and subtitle, all built from JSON by the static parser.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class AppletsAction implements Serializable {
    private boolean showButton;
    private String actionStyle;
    private String actionIcon;
    private String actionTitle;
    private String actionSubtitle;

    /**
     * Each key is read independently, so any subset may be present. The parser passes "normal" as
     * the fallback for actionStyle and an empty string as the fallback for the three text fields.
     * For example, an object holding only showButton ends up with style "normal" and empty icon,
     * title and subtitle.
     */
    public static AppletsAction parser(JSONObject jsonObject) {
        AppletsAction action = new AppletsAction();
        action.setShowButton(SafeJson.optBoolean(jsonObject, "showButton"));
        action.setActionStyle(SafeJson.optString2(jsonObject, "actionStyle", "normal"));
        action.setActionIcon(SafeJson.optString2(jsonObject, "actionIcon", ""));
        action.setActionTitle(SafeJson.optString2(jsonObject, "actionTitle", ""));
        action.setActionSubtitle(SafeJson.optString2(jsonObject, "actionSubtitle", ""));
        return action;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public String getActionStyle() {
        return actionStyle;
    }

    public void setActionStyle(String actionStyle) {
        this.actionStyle = actionStyle;
    }

    public String getActionIcon() {
        return actionIcon;
    }

    public void setActionIcon(String actionIcon) {
        this.actionIcon = actionIcon;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionSubtitle() {
        return actionSubtitle;
    }

    public void setActionSubtitle(String actionSubtitle) {
        this.actionSubtitle = actionSubtitle;
    }
}
