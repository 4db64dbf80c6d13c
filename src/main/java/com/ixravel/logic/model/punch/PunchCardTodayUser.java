/*
 * Records, for today's punch, whether punching is needed, a total count and the ids of users who
 * have punched, all read from JSON by parse. A second list can hold full User objects, but parse
 * leaves it empty, so a caller has to fill it through setPunchedUserList.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PunchCardTodayUser implements Serializable {
    private static final String IS_NEED_TODAY = "isNeedToday";
    private static final String TOTAL_COUNT = "totalCount";
    private static final String PUNCHED_USER_IDS = "punchedUserIds";
    private boolean isNeedToday;
    private int totalCount;
    /**
     * Both lists start empty so their getters return a list before parse or a setter runs;
     * setPunchedUserIds then replaces this one with whatever ListParser returned.
     */
    private List<String> punchedUserIds = new ArrayList<>();
    private List<User> punchedUserList = new ArrayList<>();

    public PunchCardTodayUser() {
    }

    /**
     * The flag and the count are read through SafeJson under the key constants above; the ids come
     * from the "punchedUserIds" array through ListParser.
     */
    public static PunchCardTodayUser parse(JSONObject response) {
        PunchCardTodayUser punchCardTodayUser = new PunchCardTodayUser();
        punchCardTodayUser.setNeedToday(SafeJson.optBoolean(response, IS_NEED_TODAY));
        punchCardTodayUser.setTotalCount(SafeJson.optIntOrZero(response, TOTAL_COUNT));
        List<String> list = ListParser.parseStringList(SafeJson.optJsonArray(response, PUNCHED_USER_IDS));
        punchCardTodayUser.setPunchedUserIds(list);
        return punchCardTodayUser;
    }

    public boolean isNeedToday() {
        return isNeedToday;
    }

    public void setNeedToday(boolean needToday) {
        isNeedToday = needToday;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<String> getPunchedUserIds() {
        return punchedUserIds;
    }

    public void setPunchedUserIds(List<String> punchedUserIds) {
        this.punchedUserIds = punchedUserIds;
    }

    public List<User> getPunchedUserList() {
        return punchedUserList;
    }

    public void setPunchedUserList(List<User> punchedUserList) {
        this.punchedUserList = punchedUserList;
    }
}
