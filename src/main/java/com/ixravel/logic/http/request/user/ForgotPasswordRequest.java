package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Sets a new password for a mobile number with the code sent to it; the password may be sent
 * encrypted (encryptedPassword, with the key id in printFinger) instead of plain.
 */
public class ForgotPasswordRequest extends AbstractRequest {

    private String mobile;
    private String password;
    private String code;
    private String encryptedPassword;
    private String printFinger;
    private boolean passwordEncypted;

    public ForgotPasswordRequest(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setPrintFinger(String printFinger) {
        this.printFinger = printFinger;
    }

    public void setPasswordEncypted(boolean passwordEncypted) {
        this.passwordEncypted = passwordEncypted;
    }
}
