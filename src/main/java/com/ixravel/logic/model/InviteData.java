/*
 * Serializable holder for invitation state: an applied flag, an expiry time, a share URL and a
 * description text. All four are filled from a JSON object by the static get factory, which reads
 * each key through a SafeJson helper.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteData implements Serializable {

    private boolean applied;
    private long expirTime;
    private String shareurl;
    private String discription;

    /**
     * Always returns a new instance. The expiry goes through the OrMinusOne helper and both
     * strings go through the OrEmpty helper. Keys are read exactly as spelled here, so the JSON
     * must use "expirTime" and "discription".
     */
    public static InviteData get(JSONObject object) {
        InviteData invite = new InviteData();
        invite.setApplied(SafeJson.optBoolean(object,"applied"));
        invite.setExpirTime(SafeJson.optLongOrMinusOne(object,"expirTime"));
        invite.setShareurl(SafeJson.optStringOrEmpty(object,"shareurl"));
        invite.setDiscription(SafeJson.optStringOrEmpty(object,"discription"));
        return invite;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public long getExpirTime() {
        return expirTime;
    }

    public void setExpirTime(long expirTime) {
        this.expirTime = expirTime;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }
}
