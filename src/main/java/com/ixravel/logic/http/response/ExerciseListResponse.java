/*
 * Parses a paged list of oral calculation exercises into a hasMore flag plus one OralCalculation
 * for each element of the "list" array, with each entry filled with message content.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.MessageContentParser;
import com.ixravel.logic.model.oralcalculation.OralCalculation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseListResponse extends HttpResponseData {
    private boolean                  hasMore;
    private List<OralCalculation> exerciseDetailView;

    /**
     * Builds a fresh ArrayList on each call and stores it through the setter, so every response
     * owns its own list.
     */
    public static ExerciseListResponse parse(JSONObject dataObj) {
        ExerciseListResponse response = new ExerciseListResponse();

        response.setHasMore(SafeJson.optBoolean(dataObj, "hasMore"));
        List<OralCalculation> resultList = new ArrayList<>();
        JSONArray list = SafeJson.optJsonArray(dataObj, "list");
        // The loop calls length() directly on the optJsonArray result, so it expects the helper to
        // hand back an array for "list".
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = SafeJson.optJsonObject(list, i);
            OralCalculation result = OralCalculation.parse(obj);
            // Each item is passed the whole dataObj, not its own element obj, so every exercise is
            // filled from the same top-level object.
            MessageContentParser.fillMessageContent(result, dataObj);
            resultList.add(result);
        }

        response.setExerciseDetailView(resultList);

        return response;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<OralCalculation> getExerciseDetailView() {
        return exerciseDetailView;
    }

    public void setExerciseDetailView(List<OralCalculation> exerciseDetailView) {
        this.exerciseDetailView = exerciseDetailView;
    }
}
