/*
 * Holds the timetable reply for one class as a plain bean that extends the reply data base class.
 * Every string field starts empty rather than null. isWaiting and isExist read the review state so
 * callers need not compare the raw text themselves.
 */
package com.ixravel.logic.model;

import java.util.List;
import com.ixravel.core.response.HttpResponseData;

/**
 * The class timetable picture of a class and where its review stands (state WAITING: uploaded, not yet approved; EXIST: approved).
 */
public class ClassScheduleResponse extends HttpResponseData {

    private String id = "";
    private String classroomId = "";
    private String userId = "";
    private String name = "";
    private String createTime = "";
    private String state = "";
    /**
     * Has no default, so unlike the string fields it stays null until setTableImages is called.
     */
    private List<Image> tableImages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getState() {
        return state;
    }

    /**
     * Null is accepted here; both state checks below then give false.
     */
    public void setState(String state) {
        this.state = state;
    }

    public List<Image> getTableImages() {
        return tableImages;
    }

    public void setTableImages(List<Image> tableImages) {
        this.tableImages = tableImages;
    }

    /**
     * The comparison ignores case, so "waiting" also counts. An empty or null state gives false
     * here and in isExist, so such a schedule reads as neither waiting nor approved.
     */
    public boolean isWaiting() {
        return "WAITING".equalsIgnoreCase(state);
    }

    public boolean isExist() {
        return "EXIST".equalsIgnoreCase(state);
    }
}
