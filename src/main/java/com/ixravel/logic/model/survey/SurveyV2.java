/*
 * Carries one survey's state as plain fields: its id, title and subtitle, an expiry time, the
 * replies and two counts. Flags mark whether it is anonymous, open, available, already voted on by
 * the user and repeated daily. Values only pass through setters and getters, and no field is
 * derived from another, so the counts need not match the size of replyList.
 */
package com.ixravel.logic.model.survey;

import java.util.List;
import java.io.Serializable;

/**
 * A survey (new form): title, deadline, visibility and the replies.
 */
public class SurveyV2 implements Serializable {

    private String id = "";
    private String title = "";
    private String subTitle = "";
    /**
     * The expiry time as a long, 0 until set. This class never compares it with the current time,
     * so available is not updated from it.
     */
    private long expiredTime;
    private boolean anonymous;
    private boolean open;
    private boolean available;
    private boolean voted;
    private String voteUserId = "";
    /**
     * Stays null until setReplyList is called, unlike the string fields, which start empty.
     */
    private List<SurveyReply> replyList;
    private String from = "";
    /**
     * replyCount and voteCount are kept apart from replyList and are only set from outside.
     */
    private int replyCount;
    private int voteCount;
    private boolean daily;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public String getVoteUserId() {
        return voteUserId;
    }

    public void setVoteUserId(String voteUserId) {
        this.voteUserId = voteUserId;
    }

    public List<SurveyReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<SurveyReply> replyList) {
        this.replyList = replyList;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public boolean isDaily() {
        return daily;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }
}
