/*
 * Wraps a single ResultView parsed from the "result" object of the JSON. parse creates the
 * response and sets the view through the setter with no other checks.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.ResultView;

import org.json.JSONObject;

public class UserResultDetailResponse extends HttpResponseData {

    private ResultView resultView;

    public ResultView getResultView() {
        return resultView;
    }

    /**
     * When "result" is absent, ResultView.parse receives whatever optJsonObject returns.
     */
    public static UserResultDetailResponse parse(JSONObject jsonObject){
        UserResultDetailResponse response = new UserResultDetailResponse();
        response.setResultView(ResultView.parse(SafeJson.optJsonObject(jsonObject, "result")));
        return response;
    }

    public void setResultView(ResultView resultView) {
        this.resultView = resultView;
    }
}
