/*
 * Wraps the punch schedule list and an unread count, both filled from JSON by parse.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.PunchTaskParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchTaskResponse {
    /**
     * 打卡日程列表
     */
    private List<PunchTask> punchTasks;
    /**
     * Starts at 0, so a response built without parse reports no unread items.
     */
    private int unreadCount = 0;

    public List<PunchTask> getPunchTasks() {
        return punchTasks;
    }

    public void setPunchTasks(List<PunchTask> punchTasks) {
        this.punchTasks = punchTasks;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Each element of the "tasks" array becomes one PunchTask through PunchTaskParser, in array
     * order. The task list is set before the unread count, and the count falls back through
     * optIntOrZero when the key is absent.
     */
    public static PunchTaskResponse parse(JSONObject json) {
        PunchTaskResponse response = new PunchTaskResponse();
        JSONArray array = SafeJson.optJsonArray(json, "tasks");
        List<PunchTask> tasks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = SafeJson.optJsonObject(array, i);
            tasks.add(PunchTaskParser.parse(object));
        }
        response.setPunchTasks(tasks);
        response.setUnreadCount(SafeJson.optIntOrZero(json, "unreadCount"));
        return response;
    }
}
