/*
 * Builds a WeeklyMsg from JSON, passing an empty-string default for each string field and 0 for
 * timestamp. The image is read from the key "img", not "image".
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.WeeklyMsg;

import org.json.JSONObject;

public class WeeklyMsgParser {

    public static WeeklyMsg parseWeeklyMsg(JSONObject obj) {
        WeeklyMsg msg = new WeeklyMsg();

        msg.setId(SafeJson.optString(obj, "id", ""));
        msg.setImage(SafeJson.optString(obj, "img", ""));
        msg.setTitle(SafeJson.optString(obj, "title", ""));
        msg.setUrl(SafeJson.optString(obj, "url", ""));
        msg.setTimestamp(SafeJson.optLong2(obj, "timestamp", 0));
        msg.setType(SafeJson.optString(obj, "type", ""));
        return msg;
    }

}
