/*
 * Reads the upload rules of a growth activity from the "rule" object inside the data object
 * returned by getDataJsonObject. Media permissions are reduced to booleans, the participant code
 * is mapped to ParticipantsType, and the record type is taken from the data object itself rather
 * than from "rule".
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONObject;

/**
 * 成长册活动规则
 */
public class GrowthActivityRuleResponse extends HttpResponseData{

    private String activityId;  // 活动id
    private int imageNum;       // 图片限制数
    private boolean hasVideo;   // 是否允许上传视频
    private boolean hasAudio;   // 是否允许上传音频
    private ParticipantsType participantsType; // 参与者：家长，学生，老师
    private long period;        // 限制时常
    private int type;           // 记录类型

    public GrowthActivityRuleResponse(JsonString jsonString) {
        super(jsonString);
        JSONObject jsonObject = getDataJsonObject();
        JSONObject ruleJsonObject = SafeJson.optJsonObject(jsonObject, "rule");

        activityId = SafeJson.optStringOrEmpty(ruleJsonObject, "activityId");
        imageNum = SafeJson.optIntOrZero(ruleJsonObject, "imageNum");
        // Only counts above zero allow media: "videoNum" 3 gives true, while 0 or a negative count
        // gives false; the same rule applies to "audioNum".
        hasVideo = SafeJson.optIntOrZero(ruleJsonObject, "videoNum") > 0;
        hasAudio = SafeJson.optIntOrZero(ruleJsonObject, "audioNum") > 0;
        participantsType = ParticipantsType.from(SafeJson.optIntOrZero(ruleJsonObject, "participantsType"));
        period = SafeJson.optLongOrMinusOne(ruleJsonObject, "period");
        // Read from jsonObject, the level above "rule", so a "type" placed inside the rule object
        // is ignored.
        type = SafeJson.optIntOrZero(jsonObject, "type");
    }

    public String getActivityId() {
        return activityId;
    }

    public int getImageNum() {
        return imageNum;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public ParticipantsType getParticipantsType() {
        return participantsType;
    }

    public long getPeriod() {
        return period;
    }

    public int getType() {
        return type;
    }

    enum ParticipantsType{
        UNKNOWN(0),     // 未知
        PARENT(1),      // 家长
        STUDENT(2),     // 学生
        TEACHER(3),     // 老师
        PARENT_STUDENT(4),  // 家长，学生
        PARENT_TEACHER(5),  // 家长，老师
        STUDENT_TEACHER(6), // 学生，老师
        ALL(7);         // 全部

        int value;

        ParticipantsType(int participantsValue){
            this.value = participantsValue;
        }

        /**
         * Scans the constants in order for a matching value; codes outside 0 to 7, such as 9, fall
         * back to UNKNOWN, which is also the result for 0 itself.
         */
        public static ParticipantsType from(int participantsValue){
            ParticipantsType[] values = ParticipantsType.values();
            for(ParticipantsType participantsType : values){
                if(participantsType.value == participantsValue){
                    return participantsType;
                }
            }

            return UNKNOWN;
        }
    }
}
