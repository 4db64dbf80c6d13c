package com.ixravel.logic.model.liveclass;

import java.io.Serializable;

/**
 * An action of a live-class channel message; the type string names it (see the subclasses).
 */
public class RtmBaseAction implements RtmAction, Serializable {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
