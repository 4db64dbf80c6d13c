/*
 * Turns JSON describing in-progress punch activities into OngoingPunchInfo objects. parseList
 * walks the "views" array and hands each element to parse, which reads the total, the classroom id
 * and the list of punch card ids.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OngoingPunchInfo implements Serializable {
    private int total;          //进行中打卡结果总数
    private String classroomId;      //进行中打卡所属班级Id
    private List<String> punchCardIds;    //进行中打卡id列表
    private String classroomName;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public List<String> getPunchCardIds() {
        return punchCardIds;
    }

    public void setPunchCardIds(List<String> punchCardIds) {
        this.punchCardIds = punchCardIds;
    }

    public String getClassroomName() {
        return classroomName;
    }

    public void setClassroomName(String classroomName) {
        this.classroomName = classroomName;
    }

    public static OngoingPunchInfo parse(JSONObject json) {
        OngoingPunchInfo info = new OngoingPunchInfo();
        info.setTotal(SafeJson.optIntOrZero(json, "total"));
        info.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
        List<String> ids = new ArrayList<>();
        // Each id is read in its own try, so an element that getString cannot read is logged and
        // skipped while the rest are still collected. Example: three entries with the second
        // unreadable give a two-id list.
        JSONArray array = SafeJson.optJsonArray(json, "punchCardIds");
        for (int i = 0; i < array.length(); i++) {
            try {
                ids.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The stored list is the new ArrayList built here, not the JSON array, so later changes to
        // the ids do not touch the JSON.
        info.setPunchCardIds(ids);

        return info;
    }


    /**
     * Produces one OngoingPunchInfo per element of the "views" array, in array order.
     */
    public static List<OngoingPunchInfo> parseList(JSONObject json) {
        List<OngoingPunchInfo> infos = new ArrayList<>();
        JSONArray array = SafeJson.optJsonArray(json, "views");
        for (int i = 0; i < array.length(); i++) {
            infos.add(OngoingPunchInfo.parse(SafeJson.optJsonObject(array, i)));
        }
        return infos;
    }
}
