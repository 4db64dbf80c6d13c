/*
 * Holds a video's metadata as a mutable bean filled through setters. String fields start as ""
 * except magicContext, which starts as null, and numeric fields start at 0. The token is set only
 * by the one-argument constructor and has no setter, so it stays fixed for the object's lifetime.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A video: play and cover URLs, play time in seconds, sizes in KB. The token ties a video to its
 * pending upload request; the magic context marks one upload.
 */
public class Video implements Serializable {

    private String title = "";
    private String desc = "";
    private String coverUrl = "";
    private String playUrl = "";
    /**
     * Seconds, per the class doc, so 90 means a minute and a half.
     */
    private int playTime;
    private String type = "";
    private int width;
    private int height;
    private long size;
    private long coverSize;
    /**
     * Unlike the other strings it has no "" default, so callers must expect null until
     * setMagicContext runs.
     */
    private String magicContext;
    /** 上传令牌 */
    private int token;

    /**
     * Leaves token at 0, so objects built this way carry no upload token.
     */
    public Video() {
    }

    /**
     * Binds the video to its upload request for life, since nothing else writes token.
     */
    public Video(int token) {
        this.token = token;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCoverSize() {
        return coverSize;
    }

    public void setCoverSize(long coverSize) {
        this.coverSize = coverSize;
    }

    public String getMagicContext() {
        return magicContext;
    }

    public void setMagicContext(String magicContext) {
        this.magicContext = magicContext;
    }

    public int getToken() {
        return token;
    }
}
