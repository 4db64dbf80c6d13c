/*
 * Records one submitted choice: a log id, a member, an option, a display name, an option icon and
 * an action id. The constructor reads these from JSON under the KEY_ constants, and toJson writes
 * them back under the same constants. Changing a constant therefore changes the key for both
 * reading and writing. SubmitLog builds its list of these from the "log_data" array.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionSubmitLog implements Serializable {

    /**
     * The first three keys are snake_case and the last three are camelCase. The constructor and
     * toJson both use each of them.
     */
    public static final String KEY_ID = "ld_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_OPTION_ID = "option";

    public static final String KEY_MEMBER_NAME = "memberName";
    public static final String KEY_OPTION_ICON = "optionIcon";
    public static final String KEY_ACTION_ID = "actionId";

    private int ld_id;
    private int member_id;
    private int option;
    private String memberName;
    private int optionIcon;

    /**
     * Written to JSON under "actionId". The getter and setter spell it actionID.
     */
    private int actionID;
    public ActionSubmitLog() {
    }

    public ActionSubmitLog(JSONObject json) {
        this.ld_id = SafeJson.optIntOrZero(json, KEY_ID);
        this.member_id = SafeJson.optIntOrZero(json, KEY_MEMBER_ID);
        this.option = SafeJson.optIntOrZero(json, KEY_OPTION_ID);
        this.memberName = SafeJson.optStringOrEmpty(json, KEY_MEMBER_NAME);
        this.optionIcon = SafeJson.optIntOrZero(json, KEY_OPTION_ICON);
        this.actionID = SafeJson.optIntOrZero(json, KEY_ACTION_ID);
    }

    /**
     * A static method that reads the fields through the getters. A null argument throws
     * NullPointerException, which the JSONException catch does not handle. On JSONException the
     * method prints the stack trace and returns an empty string instead of throwing.
     */
    public static String toJson(ActionSubmitLog actionSubmitLog) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ID, actionSubmitLog.getId());
            json.put(KEY_MEMBER_ID, actionSubmitLog.getMemberId());
            json.put(KEY_OPTION_ID, actionSubmitLog.getOptionId());
            json.put(KEY_MEMBER_NAME, actionSubmitLog.getMemberName());
            json.put(KEY_OPTION_ICON, actionSubmitLog.getOptionIcon());
            json.put(KEY_ACTION_ID, actionSubmitLog.getActionID());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getActionID() {
        return actionID;
    }

    public void setActionID(int actionID) {
        this.actionID = actionID;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getOptionIcon() {
        return optionIcon;
    }

    public void setOptionIcon(int optionIcon) {
        this.optionIcon = optionIcon;
    }

    public int getId() {
        return ld_id;
    }

    public void setId(int id) {
        this.ld_id = id;
    }

    public int getMemberId() {
        return member_id;
    }

    public void setMemberId(int memberId) {
        this.member_id = memberId;
    }

    public int getOptionId() {
        return option;
    }

    public void setOptionId(int optionId) {
        this.option = optionId;
    }
}
