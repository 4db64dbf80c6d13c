/*
 * Holds whether to prompt with the privacy policy and what to show, set field by field. alert
 * starts false, and title, url and content start as empty strings, so an unset text reads as "".
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

/**
 * The privacy policy to show (or not): whether to alert, its title, page and text.
 */
public class PrivacyPolicyResponse extends HttpResponseData {

    private boolean alert;
    private String title = "";
    private String url = "";
    private String content = "";

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
