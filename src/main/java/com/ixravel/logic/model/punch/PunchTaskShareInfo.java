/*
 * Holds the data for sharing a punch task: a title and text, a page link and a QR code link, and
 * counts of days punched, punches and families that punched. Fields are set one by one through
 * setters and read back through getters; nothing is computed or checked here.
 */
package com.ixravel.logic.model.punch;

import java.io.Serializable;

/**
 * Share card of a punch task: title, text, page and QR code URLs and the punch counts.
 */
public class PunchTaskShareInfo implements Serializable {

    /**
     * String fields start as empty strings, so a getter returns "" rather than null until a setter
     * stores another value, which may be null.
     */
    private String title = "";
    /**
     * Counts are 0 until set, and nothing here checks them for being negative.
     */
    private int punchedDays;
    private String content = "";
    private String url = "";
    private int punchedCount;
    private int punchedFamilyCount;
    private String diplomaUrl = "";
    private String qrCodeUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPunchedDays() {
        return punchedDays;
    }

    public void setPunchedDays(int punchedDays) {
        this.punchedDays = punchedDays;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPunchedCount() {
        return punchedCount;
    }

    public void setPunchedCount(int punchedCount) {
        this.punchedCount = punchedCount;
    }

    public int getPunchedFamilyCount() {
        return punchedFamilyCount;
    }

    public void setPunchedFamilyCount(int punchedFamilyCount) {
        this.punchedFamilyCount = punchedFamilyCount;
    }

    public void setDiplomaUrl(String diplomaUrl) {
        this.diplomaUrl = diplomaUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
}
