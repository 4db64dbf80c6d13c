package org.ixnozo.blackboard.android.features.message.live.model;

/**
 * One row of the live-class chat. The type picks the row: 2000 a message from someone else,
 * 2001 one of this user's own, 2002 a system notice (its message only).
 */
public class LiveChatMessage {
    private int type;
    private String message = "";
    private String avatar;
    private String name;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
