/*
 * Builds an AllAppsResp from a JSON object holding three things: a school list, the current
 * school's name and id, and a list of categories that each carry their own app entries.
 * parseAllApps drives the work. It hands the "schools" array to parseSchools and each category's
 * "apps" array to parseAppEntries, so each method handles one level of the JSON nesting.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.AllAppsResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAppsParser {

    /**
     * Maps each array element to one AppEntry in array order, reading six string fields. The
     * returned list has exactly array.length() entries, so an empty array gives an empty list.
     */
    public static ArrayList<AllAppsResp.AppEntry> parseAppEntries(JSONArray array) {
        ArrayList<AllAppsResp.AppEntry> appEntries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject appObj = SafeJson.optJsonObject(array, i);
            AllAppsResp.AppEntry appEntry = new AllAppsResp.AppEntry();
            appEntry.setAppName(SafeJson.optStringOrEmpty(appObj, "appName"));
            appEntry.setIcon(SafeJson.optStringOrEmpty(appObj, "icon"));
            appEntry.setUrl(SafeJson.optStringOrEmpty(appObj, "url"));
            appEntry.setUniqueId(SafeJson.optStringOrEmpty(appObj, "uniqueId"));
            appEntry.setExtraMsg(SafeJson.optStringOrEmpty(appObj, "extraMsg"));
            appEntry.setCategory(SafeJson.optStringOrEmpty(appObj, "category"));
            appEntries.add(appEntry);
        }
        return appEntries;
    }

    /**
     * Follows the same one-element-one-object pattern for schools: campusId is read as an int and
     * name as a string.
     */
    public static ArrayList<AllAppsResp.School> parseSchools(JSONArray array) {
        ArrayList<AllAppsResp.School> schools = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AllAppsResp.School school = new AllAppsResp.School();
            JSONObject schoolObj = SafeJson.optJsonObject(array, i);
            school.setCampusId(SafeJson.optIntOrZero(schoolObj, "campusId"));
            school.setName(SafeJson.optStringOrEmpty(schoolObj, "name"));
            schools.add(school);
        }
        return schools;
    }

    public static AllAppsResp parseAllApps(JSONObject obj) {
        AllAppsResp allAppsResp = new AllAppsResp();
        JSONArray schoolArray = SafeJson.optJsonArray(obj, "schools");
        allAppsResp.setSchools(parseSchools(schoolArray));

        allAppsResp.setCurrentName(SafeJson.optStringOrEmpty(obj, "currentName"));
        // currentId is read with -1 passed as its fallback, unlike campusId, which uses the zero
        // variant.
        allAppsResp.setCurrentId(SafeJson.optInt2(obj, "currentId", -1));

        JSONArray jsonArray = SafeJson.optJsonArray(obj, "list");
        List<AllAppsResp.AllAppsItem> allAppsItems = new ArrayList<>();
        // Each "list" element becomes an AllAppsItem made of its category string plus the entries
        // parsed from its nested "apps" array.
        for (int i = 0; i < jsonArray.length(); i++) {
            AllAppsResp.AllAppsItem allAppsItem = new AllAppsResp.AllAppsItem();
            JSONObject itemObj = SafeJson.optJsonObject(jsonArray, i);
            allAppsItem.setCategory(SafeJson.optStringOrEmpty(itemObj, "category"));
            JSONArray appArray = SafeJson.optJsonArray(itemObj, "apps");
            allAppsItem.setApps(parseAppEntries(appArray));
            allAppsItems.add(allAppsItem);
        }
        allAppsResp.setList(allAppsItems);

        return allAppsResp;
    }
}
