/*
 * Parses a single yes/no flag from JSON through the static parse method. There is no setter, so
 * parse is the only writer, and the implicit constructor leaves the flag false.
 */
package com.ixravel.logic.model.achievement;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * Whether the user has exam results to show.
 */
public class ExamExistResponse {

    private boolean exist;

    public static ExamExistResponse parse(JSONObject json) {
        ExamExistResponse response = new ExamExistResponse();
        response.exist = SafeJson.optBoolean(json, "exist");
        return response;
    }

    public boolean isExist() {
        return exist;
    }
}
