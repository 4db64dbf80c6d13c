package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.UpsetExtraHomeworkResponse;
import com.ixravel.logic.model.homework.ExtraMessage;

import org.json.JSONObject;

public class UpsetExtraHomeworkResponseParser {

    public static UpsetExtraHomeworkResponse parse(JSONObject packet) {
        UpsetExtraHomeworkResponse upsetExtraHomeworkResponse = new UpsetExtraHomeworkResponse();

        // There is no key check, so whatever optJsonObject returns goes straight to the
        // constructor.
        JSONObject mjson = SafeJson.optJsonObject(packet,"message");
        ExtraMessage extraMessage = new ExtraMessage(mjson);
        upsetExtraHomeworkResponse.setMessage(extraMessage);

        return upsetExtraHomeworkResponse;
    }
}
