/*
 * Extends MessageContent with the fields of an oral calculation exercise and builds one from a
 * server JSON object in parse. parse has the base class fill its shared fields first, then reads
 * the exercise keys one by one, so a missing key leaves "" or 0 rather than failing. Setters exist
 * for the values set before sending, while senderId, publishCnt and totalCnt have only getters and
 * so change only through parse.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.MessageContent;

import org.json.JSONObject;

/**
 * An oral calculation exercise as sent and received: the message content (text, question
 * pictures), the chosen question bank and template, delivery and end time, and how many have
 * submitted. Sent as JSON through Gson, so the field names are the server's keys.
 */
public class OralCalculation extends MessageContent {

    private String classroomId;
    private String senderId;
    private String questionId;
    private String templateId;
    private long deliveryTime;
    private long endTime;
    private int submitCount;
    private int publishCnt;
    private int totalCnt;

    public static OralCalculation parse(JSONObject json) {
        OralCalculation calculation = new OralCalculation();
        // fill belongs to MessageContent; it runs before the exercise fields are read, so the
        // result carries both the shared message fields and the ones below.
        calculation.fill(json);
        calculation.classroomId = SafeJson.optStringOrEmpty(json, "classroomId");
        calculation.senderId = SafeJson.optStringOrEmpty(json, "senderId");
        calculation.questionId = SafeJson.optStringOrEmpty(json, "questionId");
        calculation.templateId = SafeJson.optStringOrEmpty(json, "templateId");
        // A missing deliveryTime or endTime is read as 0L, so 0 here means the server gave no
        // time, not a real instant.
        calculation.deliveryTime = SafeJson.optLong2(json, "deliveryTime", 0L);
        calculation.endTime = SafeJson.optLong2(json, "endTime", 0L);
        // All three counts become 0 when their key is missing; submitCount can later be changed by
        // setSubmitCount, the other two cannot.
        calculation.submitCount = SafeJson.optIntOrZero(json, "submitCount");
        calculation.publishCnt = SafeJson.optIntOrZero(json, "publishCnt");
        calculation.totalCnt = SafeJson.optIntOrZero(json, "totalCnt");
        return calculation;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getPublishCnt() {
        return publishCnt;
    }

    public int getTotalCnt() {
        return totalCnt;
    }
}
