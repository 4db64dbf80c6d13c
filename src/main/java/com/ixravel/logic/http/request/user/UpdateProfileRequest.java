package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Changes the user's own name, school or avatar; fields left null are not sent and stay as they
 * are.
 */
public class UpdateProfileRequest extends AbstractRequest {

    private String realname;
    private String school;
    private String avatar;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
