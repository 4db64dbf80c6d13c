/*
 * Carries the current and the new password for a password change, plus an optional printFinger
 * value and a flag telling whether the passwords are already encrypted. The two-argument
 * constructor leaves the flag false and the three-argument one sets it. The no-argument
 * constructor leaves every field to the setters.
 */
package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

public class ChangePasswordRequest extends AbstractRequest {

    private String original;

    private String password;

    private String printFinger;

    /**
     * Defaults to false, so a caller that sends encrypted values must use the three-argument
     * constructor or setPasswordEncrypted.
     */
    private boolean passwordEncrypted;

    public ChangePasswordRequest() {
    }

    public ChangePasswordRequest(String original, String password) {
        this.original = original;
        this.password = password;
    }

    public ChangePasswordRequest(String original, String password, boolean passwordEncrypted) {
        this.original = original;
        this.password = password;
        this.passwordEncrypted = passwordEncrypted;
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrintFinger() {
        return printFinger;
    }

    public void setPrintFinger(String printFinger) {
        this.printFinger = printFinger;
    }
}
