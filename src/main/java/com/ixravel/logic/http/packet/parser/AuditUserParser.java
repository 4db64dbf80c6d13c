/*
 * Turns an audit-user JSON response into an AuditUserResponse holding two User lists plus the code
 * and message: join requests from "applyJoin" and quit requests from "applyQuit". Each list is
 * parsed element by element with UserParser.parse. Each is then sorted with a fresh timestamp
 * comparator so the largest timestamp comes first.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.ListSorter;
import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.AuditUserResponse;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditUserParser {

    public static AuditUserResponse parseAuditUser(JSONObject jsonObj) {
        AuditUserResponse auditUserResponse = new AuditUserResponse();
        List<User> applyJoinList = new ArrayList<>();
        JSONArray jsonArrayApplyJoin = SafeJson.optJsonArray(jsonObj, "applyJoin");
        for (int i = 0; i < jsonArrayApplyJoin.length(); i++) {
            User applyJoin = UserParser.parse(SafeJson.optJsonObject(jsonArrayApplyJoin, i));
            applyJoinList.add(applyJoin);
        }
        // Sorting happens before the list is handed to the response, so callers receive applyJoin
        // already in descending timestamp order.
        ListSorter.sort(applyJoinList, newTimestampComparator());
        auditUserResponse.setApplyJoin(applyJoinList);

        List<User> applyQuitList = new ArrayList<>();
        JSONArray jsonArrayApplyQuit = SafeJson.optJsonArray(jsonObj, "applyQuit");
        for (int i = 0; i < jsonArrayApplyQuit.length(); i++) {
            User applyQuit = UserParser.parse(SafeJson.optJsonObject(jsonArrayApplyQuit, i));
            applyQuitList.add(applyQuit);
        }
        ListSorter.sort(applyQuitList, newTimestampComparator());
        auditUserResponse.setApplyQuit(applyQuitList);

        auditUserResponse.setCode(SafeJson.optInt2(jsonObj, "code", 0));
        auditUserResponse.setMessage(SafeJson.optStringOrEmpty(jsonObj, "message"));

        return auditUserResponse;
    }

    /**
     * Orders users by descending timestamp. For a=5 and b=3 the difference 2 is positive, so -1 is
     * returned and a is placed before b. Equal timestamps return 0.
     */
    private static Comparator<User> newTimestampComparator() {
        return new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return compareByTimestamp(o1, o2);
            }

            public int compareByTimestamp(User a, User b) {
                if (a.getTimestamp() - b.getTimestamp() > 0) {
                    return -1;
                } else if (a.getTimestamp() - b.getTimestamp() < 0) {
                    return 1;
                }
                return 0;
            }

        };
    }
}
