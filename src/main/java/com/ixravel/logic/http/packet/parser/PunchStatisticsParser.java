/*
 * Parses punch statistics for one classroom: day and count totals, the existPunch flag, start and
 * end times, and three family lists (unpunched, punched and full). Each list is built by
 * PunchFamilyParser from its own array.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.PunchStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchStatisticsParser {
    public static PunchStatistics parse(JSONObject json) {
        PunchStatistics statistics = new PunchStatistics();

        // The day and family counts default to 0 when absent, while startTime and endTime below
        // default to -1.
        statistics.setPassDays(SafeJson.optIntOrZero(json, "passDays"));
        statistics.setRemainingDays(SafeJson.optIntOrZero(json, "remainingDays"));

        statistics.setNeedPunchDays(SafeJson.optIntOrZero(json, "needPunchDays"));
        statistics.setPunchedFamilyCount(SafeJson.optIntOrZero(json, "punchedFamilyCount"));
        statistics.setUnPunchFamilyCount(SafeJson.optIntOrZero(json, "unPunchFamilyCount"));
        statistics.setPunchedResultCount(SafeJson.optIntOrZero(json, "punchedResultCount"));
        statistics.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));

        statistics.setExistPunch(SafeJson.optBoolean(json, "existPunch"));

        statistics.setStartTime(SafeJson.optLongOrMinusOne(json, "startTime"));
        statistics.setEndTime(SafeJson.optLongOrMinusOne(json, "endTime"));

        // The three loops differ only in key and target. Each list is created, filled in array
        // order and always set, so an empty array gives an empty list, not null. No deduplication
        // is done, so a family sent in two arrays appears in both lists.
        List<PunchStatistics.PunchFamily> unPunchFamilies = new ArrayList<PunchStatistics.PunchFamily>();
        JSONArray unPunchJsonArray = SafeJson.optJsonArray(json, "unPunchFamilies");
        for (int i = 0; i < unPunchJsonArray.length(); i++) {
            PunchStatistics.PunchFamily punchFamily=PunchFamilyParser.parse(SafeJson.optJsonObject(unPunchJsonArray, i));
            unPunchFamilies.add(punchFamily);
        }
        statistics.setUnPunchFamilies(unPunchFamilies);

        List<PunchStatistics.PunchFamily> punchedFamilies = new ArrayList<PunchStatistics.PunchFamily>();
        JSONArray punchJsonArray = SafeJson.optJsonArray(json, "punchedFamilies");
        for (int i = 0; i < punchJsonArray.length(); i++) {
            PunchStatistics.PunchFamily punchFamily=PunchFamilyParser.parse(SafeJson.optJsonObject(punchJsonArray, i));
            punchedFamilies.add(punchFamily);
        }
        statistics.setPunchedFamilies(punchedFamilies);

        List<PunchStatistics.PunchFamily> fullFamilies = new ArrayList<PunchStatistics.PunchFamily>();
        JSONArray fullJsonArray = SafeJson.optJsonArray(json, "fullFamilies");
        for (int i = 0; i < fullJsonArray.length(); i++) {
            PunchStatistics.PunchFamily punchFamily=PunchFamilyParser.parse(SafeJson.optJsonObject(fullJsonArray, i));
            fullFamilies.add(punchFamily);
        }
        // fullFamilies is the last list set before the finished statistics object is returned.
        statistics.setFullFamilies(fullFamilies);
        return statistics;
    }
}
