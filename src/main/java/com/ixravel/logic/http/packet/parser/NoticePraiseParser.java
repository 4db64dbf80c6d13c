/*
 * Builds a NoticePraise from a notice's praise fields: the caller's own praise flag, the praise
 * count, and the list of praising users, each reduced to a user id and a creation time.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.model.notice.CommonPraiseUser;
import com.ixravel.logic.model.notice.NoticePraise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.optBoolean;
import static com.ixravel.commons.SafeJson.optIntOrZero;
import static com.ixravel.commons.SafeJson.optJsonArray;
import static com.ixravel.commons.SafeJson.optJsonObject;
import static com.ixravel.commons.SafeJson.optLongOrMinusOne;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

public final class NoticePraiseParser {
    private NoticePraiseParser() {}

    /**
     * A null noticeJson yields a new NoticePraise on which no setters have been called, not a null
     * result.
     */
    public static NoticePraise parsePraise(JSONObject noticeJson) {
        NoticePraise praise = new NoticePraise();

        if (noticeJson != null) {
            praise.setPraise(optBoolean(noticeJson, "isPraise"));
            praise.setPraiseNumber(optIntOrZero(noticeJson, "praiseNumber"));
            praise.setCommonPraiseUsers(parsePraiseUsers(optJsonArray(noticeJson, "praiseUsers")));
        }

        return praise;
    }

    /**
     * The result is sorted by createTime in descending order, because Long.compare is called with
     * the arguments swapped. Example: createTime values 5 and 9 put the 9 entry first.
     */
    private static List<CommonPraiseUser> parsePraiseUsers(JSONArray usersJson) {
        List<CommonPraiseUser> users = new ArrayList<>();

        // Each array entry becomes one CommonPraiseUser, with no de-duplication by userId.
        for (int i = 0; i < usersJson.length(); i++) {
            JSONObject userJson = optJsonObject(usersJson, i);
            String userId = optStringOrEmpty(userJson, "userId");
            long time = optLongOrMinusOne(userJson, "createTime");
            CommonPraiseUser user = new CommonPraiseUser();
            user.setUserId(userId);
            user.setCreateTime(time);
            users.add(user);
        }

        // newest first
        Collections.sort(users, (o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
        return users;
    }
}
