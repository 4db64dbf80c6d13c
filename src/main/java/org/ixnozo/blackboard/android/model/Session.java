package org.ixnozo.blackboard.android.model;

/**
 * The login kept on the device (SessionService stores it as JSON): the account last logged in with.
 */
public class Session {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
