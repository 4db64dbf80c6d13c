/*
 * A plain holder for a survey punch, filled through its setters and Serializable so it can be
 * handed on as one object. Every string field starts empty, while punchResult stays null and
 * createTime stays 0 until they are set.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.punch.PunchResult;
import java.io.Serializable;

/**
 * A punch result submitted through a survey, with its task and class.
 */
public class SurveyPunchResponse implements Serializable {

    /**
     * The only object-typed field, so this is the one a reader must check for null.
     */
    private PunchResult punchResult;
    private String resultId = "";
    private String title = "";
    private String content = "";
    /**
     * This and classroomId tie the result to its task and its class, and they read as "" when
     * never set.
     */
    private String punchCardId = "";
    private String classroomId = "";
    /**
     * Stored exactly as given; it stays 0 when setCreateTime is never called.
     */
    private long createTime;

    public PunchResult getPunchResult() {
        return punchResult;
    }

    public void setPunchResult(PunchResult punchResult) {
        this.punchResult = punchResult;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPunchCardId() {
        return punchCardId;
    }

    public void setPunchCardId(String punchCardId) {
        this.punchCardId = punchCardId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
