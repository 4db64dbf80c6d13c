package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

/**
 * Result of checking an activation (invitation) number: whether it is valid, its state and the token to register with.
 */
public class CheckActivationNumberResponse extends HttpResponseData {

    private int state;
    private boolean result;
    private String token = "";

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
