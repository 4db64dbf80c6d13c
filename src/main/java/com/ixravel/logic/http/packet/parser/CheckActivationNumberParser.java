/*
 * Fills a CheckActivationNumberResponse from the JSON reply: message, state, result flag, token
 * and code. The result flag is read with false passed as its fallback, and state and code with 0.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.CheckActivationNumberResponse;

import org.json.JSONObject;

public class CheckActivationNumberParser {
    public static CheckActivationNumberResponse parseCheckActivationNumber(JSONObject jsonObj) {
        CheckActivationNumberResponse resp = new CheckActivationNumberResponse();
        resp.setMessage(SafeJson.optStringOrEmpty(jsonObj, "message"));
        resp.setState(SafeJson.optInt2(jsonObj, "state", 0));
        resp.setResult(SafeJson.optBoolean(jsonObj, "result", false));
        resp.setToken(SafeJson.optStringOrEmpty(jsonObj, "token"));
        resp.setCode(SafeJson.optInt2(jsonObj, "code", 0));
        resp.setMessage(SafeJson.optStringOrEmpty(jsonObj, "message"));
        return resp;
    }
}
