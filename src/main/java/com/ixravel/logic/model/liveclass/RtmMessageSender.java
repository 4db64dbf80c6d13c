/*
 * Plain serializable holder for the sender of a channel message: id, name and avatar start null
 * and change only through the setters, so readers must allow for null until a setter has run.
 */
package com.ixravel.logic.model.liveclass;

import java.io.Serializable;

/**
 * Who sent a live-class channel message: user id, name and avatar.
 */
public class RtmMessageSender implements Serializable {

    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
