package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A voice clip: the id is its URL once uploaded; duration in seconds, size in KB. The token ties a
 * clip to its pending upload request.
 */
public class Audio implements Serializable {

    private String id = "";
    private int duration;
    private String name = "";
    private int size;
    private String fileExtension = "";
    /** 上传令牌 */
    private Integer token;

    public Audio() {
    }

    public Audio(int token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public Integer getToken() {
        return token;
    }
}
