/*
 * Mutable holder for one playable audio clip: an id, a display name, a duration, a publish time,
 * an integer option and a list of ReplyAudioPlayer entries. The accessors are plain and do no
 * checks. BaseMsgListActivity builds one of these for each message that carries audio.
 */
package org.ixnozo.blackboard.android.model;

import java.util.List;

public class AudioPlayer {
    private String id;
    private String audioName;
    private int duration;
    private Long publishedTime;
    /**
     * BaseMsgListActivity sets this to the index of the source message in its messages list. It
     * only stays correct while that list keeps its order.
     */
    private int option;
    private List<ReplyAudioPlayer> replyAudioPlayerList;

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

    public List<ReplyAudioPlayer> getReplyAudioPlayerList() {
        return replyAudioPlayerList;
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

    public void setReplyAudioPlayerList(List<ReplyAudioPlayer> replyAudioPlayerList) {
        this.replyAudioPlayerList = replyAudioPlayerList;
    }
}
