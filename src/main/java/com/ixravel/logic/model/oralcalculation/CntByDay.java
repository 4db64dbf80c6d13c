package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * How many wrong answers were collected on one day.
 */
public class CntByDay implements Serializable {

    private long day;
    private int cnt;

    public static CntByDay parse(JSONObject json) {
        CntByDay byDay = new CntByDay();
        byDay.day = SafeJson.optLong2(json, "day", 0L);
        byDay.cnt = SafeJson.optIntOrZero(json, "cnt");
        return byDay;
    }

    /** The day, as a timestamp in milliseconds. */
    public long getDate() {
        return day;
    }

    public int getCnt() {
        return cnt;
    }
}
