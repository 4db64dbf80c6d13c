/*
 * Holds a login result, set one field at a time through its setters on top of the HttpResponseData
 * base. Every string field except tokensString starts empty, so an unset value reads as "" rather
 * than null. port starts at 0, so a reader cannot tell an unset port from a port of 0.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

/**
 * Result of a login: user id, token, socket host and port, role and profile, and the auth tokens as JSON text.
 */
public class LoginResponse extends HttpResponseData {

    private String userId = "";
    private String host = "";
    /**
     * Defaults to 0 and is never range-checked here, so whatever int is set is returned unchanged
     * by getPort.
     */
    private int port;
    private String token = "";
    private String notifierToken = "";
    private String role = "";
    private String avatar = "";
    private String school = "";
    private String realname = "";
    private String mobile = "";
    /**
     * This is kept apart from token and from tokensString, and each of the three is set on its
     * own.
     */
    private String loginToken = "";
    /**
     * This is the one string field with no default, so getTokensString returns null until
     * setTokensString is called. The text is stored as given and is not parsed here.
     */
    private String tokensString;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNotifierToken() {
        return notifierToken;
    }

    public void setNotifierToken(String notifierToken) {
        this.notifierToken = notifierToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getTokensString() {
        return tokensString;
    }

    public void setTokensString(String tokensString) {
        this.tokensString = tokensString;
    }
}
