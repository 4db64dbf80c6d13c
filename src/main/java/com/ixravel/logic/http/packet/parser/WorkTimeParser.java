package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.WorkTime;

import org.json.JSONObject;

public class WorkTimeParser {

    /**
     * A missing hour or minute becomes 0, so an absent time reads as 00:00.
     */
    public static WorkTime parse(JSONObject packet) {
        WorkTime workTime = new WorkTime();
        workTime.setHour(SafeJson.optInt2(packet,"hour",0));
        workTime.setMinute(SafeJson.optInt2(packet,"minute",0));
        return  workTime;
    }
}
