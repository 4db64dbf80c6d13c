/*
 * Holds the parameters of a test-paper URL request in fluent form. Both constructors take the
 * route code, and every other value is set through chained setters that return this.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.logic.http.request.AbstractRequest;

public class JyyTestPaperUrlRequest extends AbstractRequest {
    private String routeCode;
    private String testPaperId;
    private String homeworkId;
    private String classId;
    private String senderId;
    /**
     * subject and section stay 0 unless set.
     */
    private int subject;
    private int section;
    public JyyTestPaperUrlRequest(String routeCode) {
        this.routeCode = routeCode;
    }

    /**
     * Sets the test paper id at construction; the single-argument form leaves it null until
     * setTestPaperId is called.
     */
    public JyyTestPaperUrlRequest(String routeCode, String testPaperId) {
        this.routeCode = routeCode;
        this.testPaperId = testPaperId;
    }

    public JyyTestPaperUrlRequest setRouteCode(String routeCode) {
        this.routeCode = routeCode;
        return this;
    }

    public JyyTestPaperUrlRequest setTestPaperId(String testPaperId) {
        this.testPaperId = testPaperId;
        return this;
    }

    public JyyTestPaperUrlRequest setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
        return this;
    }

    public JyyTestPaperUrlRequest setClassId(String classId) {
        this.classId = classId;
        return this;
    }

    public JyyTestPaperUrlRequest setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public JyyTestPaperUrlRequest setSubject(int subject){
        this.subject = subject;
        return this;
    }

    /**
     * Stores the value in the section field; there is no separate grade field.
     */
    public JyyTestPaperUrlRequest setGrade(int section) {
        this.section = section;
        return this;
    }
}
