/*
 * Reads one page of a wrong-questions list into a WrongQuestionsListResponse. It holds paging
 * numbers, day, week and month counts, a per-day count series from "cntByDay", and the questions
 * from "list". Each array element is handed to its model's static parse method, CntByDay.parse or
 * WrongQuestion.parse, and the results keep JSON order.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.oralCalculation.WrongQuestionsListResponse;
import com.ixravel.logic.model.oralcalculation.CntByDay;
import com.ixravel.logic.model.oralcalculation.WrongQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrongQuestionsListParser {

    public static WrongQuestionsListResponse parseWrongQuestionsList(JSONObject obj) {
        WrongQuestionsListResponse resp = new WrongQuestionsListResponse();
        // All six counters use the same optIntOrZero call, so the response cannot tell a real zero
        // from any fallback that reader applies.
        resp.setPage(SafeJson.optIntOrZero(obj, "page"));
        resp.setPageSize(SafeJson.optIntOrZero(obj, "pageSize"));
        resp.setTotal(SafeJson.optIntOrZero(obj, "total"));
        resp.setDayCnt(SafeJson.optIntOrZero(obj, "dayCnt"));
        resp.setWeekCnt(SafeJson.optIntOrZero(obj, "weekCnt"));
        resp.setMonthCnt(SafeJson.optIntOrZero(obj, "monthCnt"));

        JSONArray jsonArray = SafeJson.optJsonArray(obj, "cntByDay");
        List<CntByDay> cntByDays = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            cntByDays.add(CntByDay.parse(SafeJson.optJsonObject(jsonArray, i)));
        }
        resp.setCntByDays(cntByDays);

        JSONArray jsonArray2 = SafeJson.optJsonArray(obj, "list");
        List<WrongQuestion> wrongQuestions = new ArrayList<>();
        for (int i = 0; i < jsonArray2.length(); i++) {
            wrongQuestions.add(WrongQuestion.parse(SafeJson.optJsonObject(jsonArray2, i)));
        }
        resp.setList(wrongQuestions);

        return resp;
    }

}
