/*
 * Parses one person's punch detail reply through a fixed nesting. parse reads the code and hands
 * data to parseData. parseData reads the day counts and hands punchCalendar to parseCalendar,
 * which turns each calendarList entry into a PunchTask via parseTask. Every level creates and
 * returns a new object, so setData, setPunchCalendar and setCalendarList are always called,
 * whatever blocks the JSON lacks.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.PunchCalendar;
import com.ixravel.logic.model.punch.PunchPersonalDetail;
import com.ixravel.logic.model.punch.PunchPersonalDetailData;
import com.ixravel.logic.model.punch.PunchTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PunchPersonalDetailParser {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private PunchPersonalDetailParser() {
    }

    public static PunchPersonalDetail parse(JSONObject json) {
        PunchPersonalDetail punchPersonalDetail = new PunchPersonalDetail();

        punchPersonalDetail.setCode(SafeJson.optIntOrZero(json, "code"));

        JSONObject data = SafeJson.optJsonObject(json, "data");

        punchPersonalDetail.setData(parseData(data));

        return punchPersonalDetail;
    }

    public static PunchPersonalDetailData parseData(JSONObject json) {
        PunchPersonalDetailData data = new PunchPersonalDetailData();

        data.setPunchedDays(SafeJson.optIntOrZero(json, "punchedDays"));

        // The unpunched count is read from the key unPunchDays, not unPunchedDays.
        data.setUnPunchedDays(SafeJson.optIntOrZero(json, "unPunchDays"));
        data.setTotalPunchCount(SafeJson.optIntOrZero(json, "totalPunchCount"));

        data.setPunchCalendar(parseCalendar(SafeJson.optJsonObject(json, "punchCalendar")));

        return data;

    }

    public static PunchCalendar parseCalendar(JSONObject json) {
        PunchCalendar calendar = new PunchCalendar();

        calendar.setTotalDays(SafeJson.optIntOrZero(json, "totalDays"));

        List<PunchTask> calendarList = new ArrayList<>();

        JSONArray calendarJsonArray = SafeJson.optJsonArray(json, "calendarList");

        // Tasks keep the order of calendarList, one PunchTask per element.
        for (int i = 0; i < calendarJsonArray.length(); i++) {
            calendarList.add(parseTask(SafeJson.optJsonObject(calendarJsonArray, i)));
        }

        calendar.setCalendarList(calendarList);

        return calendar;
    }

    public static PunchTask parseTask(JSONObject json) {
        PunchTask task = new PunchTask();

        task.setTaskId(SafeJson.optStringOrEmpty(json, "taskId"));

        task.setPunch(SafeJson.optBoolean(json, "isPunch"));

        // date and the two family counts use the minus-one helpers, unlike the zero-defaulting
        // counts elsewhere in this parser, so a missing value reads as -1.
        task.setDate(SafeJson.optLongOrMinusOne(json, "date"));

        task.setReceiveFamilies(SafeJson.optIntOrMinusOne(json, "receiveFamilies"));
        task.setCompletedFamilies(SafeJson.optIntOrMinusOne(json, "completedFamilies"));

        task.setReplenish(SafeJson.optBoolean(json, "isReplenish"));

        return task;
    }
}
