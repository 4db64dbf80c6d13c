/*
 * A Serializable holder for a school, filled through its setters. The id, name and address all
 * start as empty strings, so a school with a missing part reads "" rather than null.
 */
package com.ixravel.logic.http.response.map;

import java.io.Serializable;

/**
 * A school found on the map: id, name and address.
 */
public class SchoolInfoResponse implements Serializable {

    private String schoolId = "";
    private String schoolName = "";
    private String schoolAddress = "";

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }
}
