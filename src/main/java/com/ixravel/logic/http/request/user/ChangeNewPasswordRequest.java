package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Sets a password for a user who has none yet (logged in by code); it may be sent encrypted, with
 * the key id in printFinger.
 */
public class ChangeNewPasswordRequest extends AbstractRequest {

    private String password;
    private String printFinger;
    private boolean passwordEncrypted;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrintFinger(String printFinger) {
        this.printFinger = printFinger;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }
}
