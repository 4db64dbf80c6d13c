/*
 * Maps one activity JSON object onto an Activities model, reading the tag, the participation and
 * expiry flags and the result count with empty, false or zero defaults.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Activities;

import org.json.JSONObject;

public class ActivitiesParser {

    public static Activities parseActivities(JSONObject json) {
        Activities activities = new Activities();
        activities.setTag(SafeJson.optStringOrEmpty(json, "tag"));
        activities.setParticipate(SafeJson.optBoolean(json, "participate", false));
        activities.setExpired(SafeJson.optBoolean(json, "expired", false));
        activities.setResultNumber(SafeJson.optIntOrZero(json, "resultNumber"));
        // fill runs last on the same object, so anything it writes to these fields overrides the
        // values set above.
        activities.fill(json);
        return activities;
    }

}
