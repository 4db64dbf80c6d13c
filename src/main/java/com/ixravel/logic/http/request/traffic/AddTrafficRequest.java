/*
 * Pairs a log URL with a message as a request object. The constructor sets both values, and the
 * setters can replace them.
 */
package com.ixravel.logic.http.request.traffic;

import com.ixravel.logic.http.request.AbstractRequest;

public class AddTrafficRequest extends AbstractRequest {

    private String logUrl;
    private String message;

    public AddTrafficRequest(String logUrl, String message) {
        this.logUrl = logUrl;
        this.message = message;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Has the two kinds USER and AUTO; no field of this class holds a Type.
     */
    public enum Type {
        USER,
        AUTO
    }
}
