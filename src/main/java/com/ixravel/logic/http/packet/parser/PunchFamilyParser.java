/*
 * Builds one PunchFamily entry for punch statistics: the child's name, the punched-day count, the
 * replenish flag and the list of family user ids.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.PunchStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchFamilyParser {
    public static PunchStatistics.PunchFamily parse(JSONObject json){
        PunchStatistics.PunchFamily punchFamily = new PunchStatistics.PunchFamily();

        punchFamily.setChildName(SafeJson.optStringOrEmpty(json, "childName"));
        punchFamily.setPunchedDays(SafeJson.optIntOrZero(json, "punchedDays"));
        punchFamily.setReplenish(SafeJson.optBoolean(json, "isReplenish"));

        List<String> familyUserIds = new ArrayList<String>();
        JSONArray familyUserIdsJsonArray = SafeJson.optJsonArray(json, "familyUserIds");
        // Each id is read with getString. An entry that throws JSONException is skipped after its
        // stack trace prints, so the remaining ids still load and the list can end up shorter than
        // the array.
        for (int i = 0; i < familyUserIdsJsonArray.length(); i++) {
            try {
                familyUserIds.add(familyUserIdsJsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        punchFamily.setFamilyUserIds(familyUserIds);

        return punchFamily;
    }
}
