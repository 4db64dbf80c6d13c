/*
 * A plain serializable holder of three strings, read and written through accessors.
 */
package com.ixravel.logic.http.response;

import java.io.Serializable;

/**
 * A button of a server dialog: label, link to open and status.
 */
public class Button implements Serializable {

    /**
     * All three fields start as empty strings, so the getters return empty rather than null unless
     * a setter is passed null.
     */
    private String name = "";
    private String link = "";
    private String status = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
