/*
 * Builds an ActivityInfo from the activityInfo member and an ActivityRule from the rule member of
 * the response's data object, both in the constructor.
 */
package com.ixravel.logic.http.response.world;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

public class ActivityResponse extends HttpResponseData {
    private ActivityInfo activityInfo;
    private ActivityRule activityRule;

    public ActivityResponse(JsonString jsonString) {
        super(jsonString);

        // The data object comes from the base class, so super must run first with the response
        // before it can be read.
        JSONObject dataObj = getDataJsonObject();
        JSONObject activityInfoObj = SafeJson.optJsonObject(dataObj, "activityInfo");
        activityInfo = new ActivityInfo(activityInfoObj);
        JSONObject ruleObj = SafeJson.optJsonObject(dataObj, "rule");
        activityRule = new ActivityRule(ruleObj);
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public ActivityRule getActivityRule() {
        return activityRule;
    }
}
