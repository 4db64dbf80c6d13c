/*
 * Collects the lecture application form through setters. The device type name and the token are
 * captured once, at construction, from AppConfig.instance and Myself.get(), and stay fixed
 * afterwards. A request built before a login therefore keeps the token of that moment.
 */
package com.ixravel.logic.http.request.misc;

import com.ixravel.commons.AppConfig;
import com.ixravel.logic.entity.Myself;

/**
 * A school's request for a lecture: school, contact person and position, mobile, province, city and
 * remarks. It carries the user's token and platform itself, because it may be sent without a
 * session.
 */
public class ApplyLectureRequest {

    /**
     * Field initializers run in order during construction, so if AppConfig.instance, its device or
     * the current user is null, building the request throws a NullPointerException.
     */
    private final String device = AppConfig.instance.device().getType().getName();
    private final String token = Myself.get().getToken();
    private String school;
    private String name;
    private String position;
    private String mobile;
    private String province;
    private String city;
    /**
     * getRemarks returns an empty string rather than null when setRemarks is never called.
     */
    private String remarks = "";

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
