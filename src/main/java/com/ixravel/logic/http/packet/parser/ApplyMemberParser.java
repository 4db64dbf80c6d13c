/*
 * Builds an ApplyMember from a JSON packet by copying its name and timestamp through SafeJson
 * readers, passing 0 as the timestamp default.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.ApplyMember;

import org.json.JSONObject;

public class ApplyMemberParser {

    public static ApplyMember parse(JSONObject packet) {
        ApplyMember applyMember = new ApplyMember();
        applyMember.setName(SafeJson.optStringOrEmpty(packet,"name"));
        applyMember.setTimestamp(SafeJson.optLong2(packet,"timestamp",0));
        return applyMember;
    }

}
