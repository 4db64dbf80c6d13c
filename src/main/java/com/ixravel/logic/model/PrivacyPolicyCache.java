package com.ixravel.logic.model;

/**
 * Whether the user of one mobile number agreed to the privacy policy; kept as JSON in the
 * preferences, so the field names are the stored keys.
 */
public class PrivacyPolicyCache {

    private String mobile;
    private boolean isAgree;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean getAgree() {
        return isAgree;
    }

    public void setAgree(boolean agree) {
        this.isAgree = agree;
    }
}
