package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.response.LoginResponse;

/**
 * The login kept on the device (SessionService stores it as JSON): the account last logged in with and the
 * server's answer to that login.
 */
public class Session {

    private String username;
    private String password;
    private LoginResponse user;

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

    /** The logged-in user as the login answer describes it; null when logged out. */
    public LoginResponse getUser() {
        return user;
    }

    public void setUser(LoginResponse user) {
        this.user = user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /** The token the login answer gave, sent along to the app's web pages. */
    public String getToken() {
        return user == null ? null : user.getToken();
    }
}
