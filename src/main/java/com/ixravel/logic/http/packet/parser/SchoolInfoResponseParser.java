/*
 * Maps school records to SchoolInfoResponse objects. parse reads one record's id, name and
 * address, each empty when absent. parseList applies parse to every entry of the schoolInfos
 * array.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.map.SchoolInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolInfoResponseParser {
    public static SchoolInfoResponse parse(JSONObject json){
        SchoolInfoResponse response = new SchoolInfoResponse();
        response.setSchoolId(SafeJson.optStringOrEmpty(json, "schoolId"));
        response.setSchoolName(SafeJson.optStringOrEmpty(json, "schoolName"));
        response.setSchoolAddress(SafeJson.optStringOrEmpty(json, "schoolAddress"));
        return response;
    }

    public static List<SchoolInfoResponse> parseList(JSONObject json){
        List<SchoolInfoResponse> list = new ArrayList<SchoolInfoResponse>();
        JSONArray jsonArray = SafeJson.optJsonArray(json , "schoolInfos");
        // The output keeps the array's order, and an empty schoolInfos array gives an empty list
        // rather than null.
        for(int i = 0; i < jsonArray.length(); ++i){
            list.add(parse(SafeJson.optJsonObject(jsonArray, i)));
        }
        return list;
    }
}
