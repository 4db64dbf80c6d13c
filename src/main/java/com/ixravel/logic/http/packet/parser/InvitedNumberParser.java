/*
 * Maps a JSON invitation-number record onto an InvitedNumber: number, mobile and description as
 * strings, available with false passed as its default, and expireTime read through
 * optLongOrMinusOne.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.InvitedNumber;

import org.json.JSONObject;

public class InvitedNumberParser {

    public static InvitedNumber parseInvitedNumber(JSONObject obj) {
        InvitedNumber x = new InvitedNumber();
        x.setNumber(SafeJson.optStringOrEmpty(obj, "number"));
        x.setMobile(SafeJson.optStringOrEmpty(obj, "mobile"));
        x.setAvailable(SafeJson.optBoolean(obj, "available", false));
        x.setDescription(SafeJson.optStringOrEmpty(obj, "description"));
        x.setExpireTime(SafeJson.optLongOrMinusOne(obj, "expireTime"));
        return x;
    }
}
