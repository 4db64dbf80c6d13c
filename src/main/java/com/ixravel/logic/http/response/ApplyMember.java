package com.ixravel.logic.http.response;

import java.io.Serializable;

/**
 * A user asking to join a class: shown name and time of the request.
 */
public class ApplyMember implements Serializable {

    private String name = "";
    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
