/*
 * Models a homework receipt summary: receipt count and type, average score and time, a per-child
 * result list with family members, and optional star rating counts. The static parse reads the
 * scalar fields first. It then builds one MessageReceiptPersonalResponse for each
 * "personalResultStats" element through parsePersonalData, which also builds that child's family
 * member list. It reads "starStats" last, and only when the key is present.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.HomeworkResultMark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回执响应
 */
public class HomeworkReceiptResponse implements Serializable {

    /**
     * 回执数量
     */
    private int markNum;

    /**
     * 回执类型
     */
    private HomeworkResultMark.Type markType;

    /**
     * 平均分
     */
    private String scoreAvgStr;

    /**
     * 平均时间
     */
    private float useTimeAvg;

    /**
     * 个人回执信息
     */
    private List<MessageReceiptPersonalResponse> personalResultStats;

    /**
     * 星级评分统计
     */
    private List<StarStat> starStats;

    public int getMarkNum() {
        return markNum;
    }

    public void setMarkNum(int markNum) {
        this.markNum = markNum;
    }

    public HomeworkResultMark.Type getMarkType() {
        return markType;
    }

    /**
     * Converts the raw string through HomeworkResultMark.Type.from; parse uses this overload,
     * while the one below stores an enum value directly.
     */
    public void setMarkType(String markTypeStr) {
        markType = HomeworkResultMark.Type.from(markTypeStr);
    }

    /**
     * Takes an enum value, despite the parameter name markTypeStr, and stores it unchanged.
     */
    public void setMarkType(HomeworkResultMark.Type markTypeStr) {
        this.markType = markTypeStr;
    }

    public String getScoreAvgStr() {
        return scoreAvgStr;
    }

    public void setScoreAvgStr(String scoreAvgStr) {
        this.scoreAvgStr = scoreAvgStr;
    }

    public float getUseTimeAvg() {
        return useTimeAvg;
    }

    public void setUseTimeAvg(float useTimeAvg) {
        this.useTimeAvg = useTimeAvg;
    }

    public List<MessageReceiptPersonalResponse> getPersonalResultStats() {
        return personalResultStats;
    }

    public void setPersonalResultStats(List<MessageReceiptPersonalResponse> personalResultStats) {
        this.personalResultStats = personalResultStats;
    }

    public List<StarStat> getStarStats() {
        return starStats;
    }

    public void setStarStats(List<StarStat> starStats) {
        this.starStats = starStats;
    }

    public static HomeworkReceiptResponse parse(JSONObject json) {
        HomeworkReceiptResponse response = new HomeworkReceiptResponse();

        // markNum, markType, scoreAvgStr and useTimeAvg are read independently of each other;
        // useTimeAvg passes an explicit 0 as its fallback.
        response.setMarkNum(SafeJson.optIntOrZero(json, "markNum"));
        response.setMarkType(SafeJson.optStringOrEmpty(json, "markType"));
        response.setScoreAvgStr(SafeJson.optStringOrEmpty(json, "scoreAvgStr"));
        response.setUseTimeAvg(SafeJson.optFloat(json, "useTimeAvg", 0));

        JSONArray arr = SafeJson.optJsonArray(json, "personalResultStats");
        // personalResultStats is always set to a list, empty when the array has no elements, so
        // callers can iterate it after parse.
        List<MessageReceiptPersonalResponse> personalResultStats = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            MessageReceiptPersonalResponse personalResult = parsePersonalData(SafeJson.optJsonObject(arr, i));
            personalResultStats.add(personalResult);
        }

        response.setPersonalResultStats(personalResultStats);

        // Unlike personalResultStats, starStats stays null when the key is missing, so callers
        // must tell "no star data" (null) apart from "no entries" (an empty list).
        if (json.has("starStats")) {
            List<StarStat> starStats = new ArrayList<>();
            JSONArray starArr = SafeJson.optJsonArray(json, "starStats");
            for (int i = 0; i < starArr.length(); i++) {
                starStats.add(StarStat.parse(SafeJson.optJsonObject(starArr, i)));
            }
            response.setStarStats(starStats);
        }

        return response;
    }

    /**
     * Public and static so a single personal result object can be parsed on its own. It reads
     * score, useTime, marked and childName, then builds one family entry for each "members"
     * element.
     */
    public static MessageReceiptPersonalResponse parsePersonalData(JSONObject obj) {
        MessageReceiptPersonalResponse personalResult = new MessageReceiptPersonalResponse();
        personalResult.setScore(SafeJson.optIntOrZero(obj, "score"));
        personalResult.setUseTime(SafeJson.optIntOrZero(obj, "useTime"));
        personalResult.setMarked(SafeJson.optBoolean(obj, "marked"));
        personalResult.setChildName(SafeJson.optStringOrEmpty(obj, "childName"));
        JSONArray arr = SafeJson.optJsonArray(obj, "members");
        List<MessageReceiptFamilyResponse> familyInfo = new ArrayList<>();
        for (int j = 0; j < arr.length(); j++) {
            MessageReceiptFamilyResponse familyResult = new MessageReceiptFamilyResponse();
            JSONObject familyObj = SafeJson.optJsonObject(arr, j);
            familyResult.setUserId(SafeJson.optStringOrEmpty(familyObj, "userId"));
            // The JSON keys carry an is prefix (isReceipted, isJoined), while the setters do not.
            familyResult.setReceipted(SafeJson.optBoolean(familyObj, "isReceipted"));
            familyResult.setJoined(SafeJson.optBoolean(familyObj, "isJoined"));

            familyInfo.add(familyResult);
        }

        personalResult.setFamilyInfo(familyInfo);

        return personalResult;
    }

    public static class StarStat {

        /**
         * 总分数/评星级别
         */
        private int score;

        /**
         * 该等级对应的结果数量
         */
        private int resultNum;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getResultNum() {
            return resultNum;
        }

        public void setResultNum(int resultNum) {
            this.resultNum = resultNum;
        }

        /**
         * Built from one "starStats" element, reading score and resultNum as ints.
         */
        public static StarStat parse(JSONObject jsonObject) {
            StarStat stat = new StarStat();
            stat.setScore(SafeJson.optIntOrZero(jsonObject, "score"));
            stat.setResultNum(SafeJson.optIntOrZero(jsonObject, "resultNum"));
            return stat;
        }
    }
}
