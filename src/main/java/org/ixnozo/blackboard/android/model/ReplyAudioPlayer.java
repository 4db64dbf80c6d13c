/*
 * Holds the same five fields as AudioPlayer (id, name, duration, publish time and option) but
 * without a nested list. AudioPlayer keeps a list of these. The accessors do no checks.
 */
package org.ixnozo.blackboard.android.model;

public class ReplyAudioPlayer {
    private String id;
    private String audioName;
    private int duration;
    /**
     * Boxed Long, so a publish time that was never set reads as null rather than zero.
     */
    private Long publishedTime;
    private int option;

    public String getAudioName() {
        return audioName;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getOption() {
        return option;
    }

    public Long getPublishedTime() {
        return publishedTime;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setPublishedTime(Long publishedTime) {
        this.publishedTime = publishedTime;
    }
}
