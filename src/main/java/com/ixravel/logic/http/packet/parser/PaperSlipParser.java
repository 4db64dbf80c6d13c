/*
 * Reads a private chat availability setting: the working-time switch, up to six optional time
 * points parsed by WorkTimeParser, and the list of week entries.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.model.PrivateChatSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.hasKey;
import static com.ixravel.commons.SafeJson.optBoolean;
import static com.ixravel.commons.SafeJson.optJsonArray;
import static com.ixravel.commons.SafeJson.optJsonObject;

public class PaperSlipParser {
    public static PrivateChatSetting parsePrivateChatSetting(JSONObject result) {
        PrivateChatSetting privateChatSetting = new PrivateChatSetting();
        // The switch is read from the key enableWokingTime as written and falls back to false.
        privateChatSetting.setEnableWokingTime(optBoolean(result, "enableWokingTime", false));

        // Each time point is set only when its key exists, so a missing key leaves whatever
        // default PrivateChatSetting holds rather than an empty parse.
        if (hasKey(result, "startTime")) {
            privateChatSetting.setStartTime(WorkTimeParser.parse(optJsonObject(result, "startTime")));
        }

        if (hasKey(result, "endTime")) {
            privateChatSetting.setEndTime(WorkTimeParser.parse(optJsonObject(result, "endTime")));
        }

        if (hasKey(result, "amStartTime")) {
            privateChatSetting.setAmStartTime(WorkTimeParser.parse(optJsonObject(result, "amStartTime")));
        }

        if (hasKey(result, "amEndTime")) {
            privateChatSetting.setAmEndTime(WorkTimeParser.parse(optJsonObject(result, "amEndTime")));
        }

        if (hasKey(result, "pmStartTime")) {
            privateChatSetting.setPmStartTime(WorkTimeParser.parse(optJsonObject(result, "pmStartTime")));
        }

        if (hasKey(result, "pmEndTime")) {
            privateChatSetting.setPmEndTime(WorkTimeParser.parse(optJsonObject(result, "pmEndTime")));
        }

        List<String> weeks = new ArrayList<>();
        JSONArray week = optJsonArray(result, "week");

        // Week entries are copied in array order through JSONArray.optString, which turns
        // non-string values into their text form.
        for (int i = 0; i < week.length(); i++) {
            weeks.add(week.optString(i));
        }

        privateChatSetting.setWeek(weeks);
        return privateChatSetting;
    }
}
