package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Changes the user's mobile number, confirmed by the code sent to the new number.
 */
public class PersonalMobileRequest extends AbstractRequest {

    private String mobile;
    private String code;
    private String deviceToken;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
