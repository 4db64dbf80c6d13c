package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * A span of time in which the user followed a weekly subject (startTime to endTime, ms; an end of
 * 0 or less means still following).
 */
public class Period {

    private long startTime;
    private long endTime;

    public static Period parser(JSONObject json) {
        Period period = new Period();
        period.startTime = SafeJson.optLong2(json, "startTime", 0L);
        period.endTime = SafeJson.optLong2(json, "endTime", 0L);
        return period;
    }

    public boolean contains(long timestamp) {
        return timestamp >= startTime && (endTime <= 0 || timestamp <= endTime);
    }
}
