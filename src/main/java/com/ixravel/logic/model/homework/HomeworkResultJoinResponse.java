/*
 * Builds a homework-result message from a JSON object. It fills its own fields (result, homework,
 * sender and classroom ids, status, sub-status and finish duration) and the inherited message
 * fields (id, title, content and media), handing each media part to its matching parser. Audio,
 * video, extras and the test paper are parsed only when their key is present. The no-argument
 * constructor and the setters let callers fill an instance by hand instead.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.ExtrasParser;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.packet.parser.MessageAttachmentParser;
import com.ixravel.logic.http.packet.parser.VideoParser;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.TestPaper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkResultJoinResponse extends MessageContent {
    private String resultId;
    private String homeworkId;
    private String senderId;
    private String classroomId;
    private String status;
    private String subStatus;
    /**
     * Defaults to 0 when the JSON lacks finishDuration.
     */
    private long finishDuration;

    private String classroomMemberId;
    private Homework.Type homeworkType;
    private TestPaper testPaper;

    /**
     * Ids and statuses are read with optStringOrEmpty, while title, content and classroomMemberId
     * are read with an explicit empty-string default.
     */
    public HomeworkResultJoinResponse(JSONObject json) {
        resultId = SafeJson.optStringOrEmpty(json, "resultId");
        homeworkId = SafeJson.optStringOrEmpty(json, "homeworkId");
        senderId = SafeJson.optStringOrEmpty(json, "senderId");
        classroomId = SafeJson.optStringOrEmpty(json, "classroomId");
        status = SafeJson.optStringOrEmpty(json, "status");
        subStatus = SafeJson.optStringOrEmpty(json, "subStatus");
        finishDuration = SafeJson.optLong(json, "finishDuration", 0);
        setId(SafeJson.optStringOrEmpty(json, "id"));
        setTitle(SafeJson.optString(json, "title", ""));
        setContent(SafeJson.optString(json, "content", ""));

        // Images are parsed without a key check, unlike audio, video, extras and the test paper,
        // so the parser gets whatever optJsonArray returns for a missing key.
        setImages(ImageParser.parseImages(SafeJson.optJsonArray(json, "images")));

        // Audio is set only when the key is present; otherwise the inherited audio value is left
        // untouched.
        if (SafeJson.hasKey(json, "audio")) {
            setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio")));
        }

        if (SafeJson.hasKey(json, "video")) {
            setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(json, "video")));
        }

        // Each array element is parsed into one attachment, in array order, and the resulting list
        // replaces any inherited attachments.
        List<MessageAttachment> attachmentList = new ArrayList<>();
        JSONArray attachments = SafeJson.optJsonArray(json, "attachements");
        for (int i=0; i<attachments.length(); ++i) {
            JSONObject attachment = SafeJson.optJsonObject(attachments, i);
            attachmentList.add(MessageAttachmentParser.parseAttachment(attachment));
        }
        setAttachments(attachmentList);

        // Extras follow the same rule as audio and video: they are skipped entirely when the key
        // is missing.
        if (SafeJson.hasKey(json, "extras")) {
            setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(json, "extras")));
        }

        classroomMemberId = SafeJson.optString(json, "classroomMemberId", "");
        // A missing homeworkType reaches Homework.Type.from as the empty string, so that method's
        // mapping decides the fallback type.
        homeworkType = Homework.Type.from(SafeJson.optString(json, "homeworkType", ""));

        // testPaper stays null when the key is absent, so callers of getTestPaper must handle
        // null.
        if (SafeJson.hasKey(json, "testPaper")) {
            testPaper = TestPaper.parse(SafeJson.optJsonObject(json, "testPaper"));
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    /**
     * Leaves every field at its Java default (null references, finishDuration 0) for callers that
     * fill the object through setters.
     */
    public HomeworkResultJoinResponse() {}

    public String getClassroomMemberId() {
        return classroomMemberId;
    }

    public void setClassroomMemberId(String classroomMemberId) {
        this.classroomMemberId = classroomMemberId;
    }

    public Homework.Type getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(Homework.Type homeworkType) {
        this.homeworkType = homeworkType;
    }

    public TestPaper getTestPaper() {
        return testPaper;
    }

    public void setTestPaper(TestPaper testPaper) {
        this.testPaper = testPaper;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public long getFinishDuration() {
        return finishDuration;
    }

    public void setFinishDuration(long finishDuration) {
        this.finishDuration = finishDuration;
    }
}
