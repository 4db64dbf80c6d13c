/*
 * Holds one ExtraMessage through a getter and setter, and unlike the other responses here it does
 * not extend HttpResponseData.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.homework.ExtraMessage;

public class UpsetExtraHomeworkResponse {

    private ExtraMessage message;

    public ExtraMessage getMessage() {
        return message;
    }

    public void setMessage(ExtraMessage message) {
        this.message = message;
    }
}
