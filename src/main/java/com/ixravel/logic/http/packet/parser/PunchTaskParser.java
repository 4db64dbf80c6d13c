package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.PunchTask;

import org.json.JSONObject;

public class PunchTaskParser {

    public static PunchTask parse(JSONObject packet){
        PunchTask punchTask = new PunchTask();
        // The date and both family counts use the MinusOne readers. The isPunch and isReplenish
        // keys feed setPunch and setReplenish.
        punchTask.setDate(SafeJson.optLongOrMinusOne(packet,"date"));
        punchTask.setTaskId(SafeJson.optStringOrEmpty(packet,"taskId"));
        punchTask.setPunch(SafeJson.optBoolean(packet,"isPunch"));
        punchTask.setReceiveFamilies(SafeJson.optIntOrMinusOne(packet,"receiveFamilies"));
        punchTask.setCompletedFamilies(SafeJson.optIntOrMinusOne(packet,"completedFamilies"));
        punchTask.setReplenish(SafeJson.optBoolean(packet,"isReplenish"));

        return punchTask;
    }
}
