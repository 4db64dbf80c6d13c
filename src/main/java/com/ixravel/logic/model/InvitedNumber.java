/*
 * Plain bean for one invitation number. available and expireTime are stored side by side and never
 * checked against each other or the clock, so a number past its expiry still reads as available
 * until the flag is set false.
 */
package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * An invitation number: the mobile it was sent to, whether it can still be used and when it expires.
 */
public class InvitedNumber implements Serializable {

    private String number = "";
    private String mobile = "";
    /**
     * Defaults to false, so a fresh instance counts as unusable until setAvailable(true) is
     * called.
     */
    private boolean available;
    private String description = "";
    /**
     * 0 when never set.
     */
    private long expireTime;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
