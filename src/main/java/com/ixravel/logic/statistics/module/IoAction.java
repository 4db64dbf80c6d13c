package com.ixravel.logic.statistics.module;

/**
 * One tracked action on a page: when, what (ActionType number), where (path), a short description,
 * time stayed, the button and, for clicks, the temporary context parameters. Uploaded as JSON.
 */
public class IoAction {

    private long timestamp;
    private int type;
    private String path;
    private String desc;
    private Long stayTime;
    private String buttonKey;
    private String params;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStayTime(Long stayTime) {
        this.stayTime = stayTime;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
