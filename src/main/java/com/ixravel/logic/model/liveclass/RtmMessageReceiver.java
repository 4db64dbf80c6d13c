package com.ixravel.logic.model.liveclass;

import java.io.Serializable;

/**
 * The user a live-class channel message is meant for.
 */
public class RtmMessageReceiver implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
