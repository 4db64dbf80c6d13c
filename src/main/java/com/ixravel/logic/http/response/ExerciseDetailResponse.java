/*
 * Wraps a single oral calculation exercise taken from a response's data object.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.OralCalculation;

import org.json.JSONObject;

public class ExerciseDetailResponse extends HttpResponseData {

    private OralCalculation exerciseDetailView;

    /**
     * Pulls the nested "exercise" object out of dataObj and delegates all field parsing to
     * OralCalculation.parse; what happens when the key is missing depends on those two helpers.
     */
    public static ExerciseDetailResponse parse(JSONObject dataObj) {
        ExerciseDetailResponse response = new ExerciseDetailResponse();

        JSONObject obj = SafeJson.optJsonObject(dataObj, "exercise");
        OralCalculation result = OralCalculation.parse(obj);
        response.setExerciseDetailView(result);

        return response;
    }

    public OralCalculation getExerciseDetailView() {
        return exerciseDetailView;
    }

    public void setExerciseDetailView(OralCalculation exerciseDetailView) {
        this.exerciseDetailView = exerciseDetailView;
    }
}
