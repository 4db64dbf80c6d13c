/*
 * Holds one submission: a log id, a supervision id, a list of ActionSubmitLog entries under
 * "log_data", and a list of CategorySubmitLog entries under "submit_data". The JsonString
 * constructor reads all four keys and builds each entry with its class's JSONObject constructor.
 * getDefaultSubmitJson produces starting JSON with zero ids and empty arrays, under the same key
 * constants. The class extends AbstractRequest, but everything it declares is data and accessors.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.request.AbstractRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLog extends AbstractRequest implements Serializable {
    public static final String KEY_ID = "log_id";
    public static final String KEY_SUPERVISION_ID = "supervision";
    public static final String KEY_ACTION_SUBMIT_LOGS = "log_data";
    public static final String KEY_CATEGORY_SUBMIT_LOGS = "submit_data";

    private int log_id;
    private int supervision;
    private List<ActionSubmitLog> log_data;
    private List<CategorySubmitLog> submit_data;

    /**
     * Leaves both lists null, so they must be set before the getters' results are iterated.
     */
    public SubmitLog() {
    }

    /**
     * The arrays are looked up by literal strings equal to KEY_ACTION_SUBMIT_LOGS and
     * KEY_CATEGORY_SUBMIT_LOGS. If a constant is renamed, these literals must change with it to
     * keep parsing in step with getDefaultSubmitJson.
     */
    public SubmitLog(JsonString jsonString) {
        JSONObject json = jsonString.toJsonObject();
        this.log_id = SafeJson.optIntOrZero(json, KEY_ID);
        this.supervision = SafeJson.optIntOrZero(json, KEY_SUPERVISION_ID);
        JSONArray actionSubmitLogsJson = SafeJson.optJsonArray(json, "log_data");
        List<ActionSubmitLog> actionSubmitLogList = new ArrayList<ActionSubmitLog>();
        for (int i = 0; i < actionSubmitLogsJson.length(); i++) {
            actionSubmitLogList.add(new ActionSubmitLog(SafeJson.optJsonObject(actionSubmitLogsJson, i)));
        }
        this.log_data = actionSubmitLogList;
        JSONArray submitDatasJson = SafeJson.optJsonArray(json, "submit_data");
        List<CategorySubmitLog> submitDataList = new ArrayList<CategorySubmitLog>();
        for (int i = 0; i < submitDatasJson.length(); i++) {
            submitDataList.add(new CategorySubmitLog(SafeJson.optJsonObject(submitDatasJson, i)));
        }
        this.submit_data = submitDataList;
    }

    /**
     * Produces text such as {"log_id":0,"supervision":0,"log_data":[],"submit_data":[]}, though
     * the key order may differ. On JSONException it prints the stack trace and returns an empty
     * string.
     */
    public static String getDefaultSubmitJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ID, 0);
            json.put(KEY_SUPERVISION_ID, 0);
            json.put(KEY_ACTION_SUBMIT_LOGS, new JSONArray());
            json.put(KEY_CATEGORY_SUBMIT_LOGS, new JSONArray());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setId(int logId) {
        this.log_id = logId;
    }

    public void setSupervisionId(int supervisionId) {
        this.supervision = supervisionId;
    }

    public int getId() {
        return log_id;
    }

    public int getSupervisionId() {
        return supervision;
    }

    public List<ActionSubmitLog> getActionSubmitLogs() {
        return log_data;
    }

    public void setActionSubmitLogs(List<ActionSubmitLog> actionSubmitLog) {
        this.log_data = actionSubmitLog;
    }

    public List<CategorySubmitLog> getCategorySubmitLogs() {
        return submit_data;
    }

    public void setCategorySubmitLogs(List<CategorySubmitLog> categorySubmitLog) {
        this.submit_data = categorySubmitLog;
    }
}
