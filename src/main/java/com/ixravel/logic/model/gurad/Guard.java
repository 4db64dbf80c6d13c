/*
 * Top-level model of a check: ids, names and a date, plus the list of Action objects and one
 * SubmitPage, all filled by setBean. The JsonString constructor passes the string to the
 * HttpResponseData superclass and reads the fields from the nested "result" object. The String
 * constructor reads them from the root object and uses the superclass's no-argument constructor.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Guard extends HttpResponseData {
    private int check_log_id;
    private int supervision_id;
    private String supervision_name;
    private String checkname;
    private String checkdate;
    private List<Action> actions;
    private SubmitPage submitpage;

    public Guard(JsonString jsonString) {
        super(jsonString);
        // Only the "result" sub-object feeds the fields of this class.
        setBean(SafeJson.optJsonObject(jsonString.toJsonObject(), "result"));
    }

    /**
     * Unlike the JsonString constructor, this one treats the string as the result object itself,
     * with no "result" wrapper, and does not call super(jsonString).
     */
    public Guard(String json) {
        setBean(new JsonString(json).toJsonObject());
    }

    /**
     * Private, so both constructors share one mapping. Actions are built with the Action
     * JSONObject constructor, in array order. The submitpage field is always assigned a newly
     * built SubmitPage, so once construction succeeds getSubmitPage does not return null.
     */
    private void setBean(JSONObject json) {
        this.check_log_id = SafeJson.optIntOrZero(json, "check_log_id");
        this.supervision_id = SafeJson.optIntOrZero(json, "supervision_id");
        this.supervision_name = SafeJson.optStringOrEmpty(json, "supervision_name");
        this.checkname = SafeJson.optStringOrEmpty(json, "checkname");
        this.checkdate = SafeJson.optStringOrEmpty(json, "checkdate");
        JSONArray actionsJson = SafeJson.optJsonArray(json, "actions");
        List<Action> actions = new ArrayList<Action>();
        for (int i = 0; i < actionsJson.length(); i++) {
            actions.add(new Action(SafeJson.optJsonObject(actionsJson, i)));
        }
        this.actions = actions;
        this.submitpage = new SubmitPage(SafeJson.optJsonObject(json, "submitpage"));
    }

    public int getCheckLogId() {
        return check_log_id;
    }

    public void setCheckLogId(int checkLogId) {
        this.check_log_id = checkLogId;
    }

    public int getSupervisionId() {
        return supervision_id;
    }

    public void setSupervisionId(int superVisionId) {
        this.supervision_id = superVisionId;
    }

    public String getSupervisionName() {
        return supervision_name;
    }

    public void setSupervisionName(String superVisionName) {
        this.supervision_name = superVisionName;
    }

    public String getCheckName() {
        return checkname;
    }

    public void setCheckName(String checkName) {
        this.checkname = checkName;
    }

    public String getCheckDate() {
        return checkdate;
    }

    public void setCheckDate(String checkDate) {
        this.checkdate = checkDate;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public SubmitPage getSubmitPage() {
        return submitpage;
    }

    public void setSubmitPage(SubmitPage submitPage) {
        this.submitpage = submitPage;
    }

}
