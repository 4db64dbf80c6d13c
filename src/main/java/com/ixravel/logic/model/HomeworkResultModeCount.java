/*
 * Pairs a result-list mode with a count. parse reads mode through
 * HomeworkResultListRequest.Type.from and count through the zero-defaulting helper.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.request.message.HomeworkResultListRequest;

import org.json.JSONObject;

public class HomeworkResultModeCount {

    private HomeworkResultListRequest.Type mode;
    private int count;

    public static HomeworkResultModeCount parse(JSONObject jsonObject) {
        HomeworkResultModeCount homeworkResultModeCount = new HomeworkResultModeCount();
        // The string-to-mode conversion is left entirely to HomeworkResultListRequest.Type.from,
        // so its handling of empty or unknown strings decides what mode holds.
        homeworkResultModeCount.setMode(HomeworkResultListRequest.Type.from(SafeJson.optStringOrEmpty(jsonObject, "mode")));
        homeworkResultModeCount.setCount(SafeJson.optIntOrZero(jsonObject, "count"));
        return homeworkResultModeCount;
    }

    public HomeworkResultListRequest.Type getMode() {
        return mode;
    }

    public void setMode(HomeworkResultListRequest.Type mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
