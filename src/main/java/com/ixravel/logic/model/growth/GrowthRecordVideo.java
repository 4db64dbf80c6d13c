/*
 * Holds a growth record video's fields as a plain serializable bean, and convertVideo copies them
 * into the shared Video model. The bean parses nothing itself; callers fill it through the setters
 * before converting.
 */
package com.ixravel.logic.model.growth;

import com.ixravel.logic.model.Video;

import java.io.Serializable;

public class GrowthRecordVideo implements Serializable {

    private String recordId;
    private int playtime;
    private String coverUrl;
    private String desc;
    private String title;
    private String playUrl;
    private String magicContext;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getMagicContext() {
        return magicContext;
    }

    public void setMagicContext(String magicContext) {
        this.magicContext = magicContext;
    }

    @Override
    public String toString() {
        // Prints every field, with unset strings shown as "null".
        return "GrowthRecordVideo{" +
                "recordId=" + recordId +
                ", playtime=" + playtime +
                ", coverUrl=" + coverUrl +
                ", desc=" + desc +
                ", title=" + title +
                ", playUrl=" + playUrl +
                ", magicContext=" + magicContext +
                '}';
    }

    /**
     * Copies six fields into a new Video. recordId is not copied, and playtime goes to
     * setPlayTime. A null argument throws NullPointerException at the first getter.
     */
    public static Video convertVideo(GrowthRecordVideo growthRecordVideo) {
        Video video = new Video();
        video.setCoverUrl(growthRecordVideo.getCoverUrl());
        video.setDesc(growthRecordVideo.getDesc());
        video.setMagicContext(growthRecordVideo.getMagicContext());
        video.setPlayTime(growthRecordVideo.getPlaytime());
        video.setPlayUrl(growthRecordVideo.getPlayUrl());
        video.setTitle(growthRecordVideo.getTitle());
        return video;
    }
}
