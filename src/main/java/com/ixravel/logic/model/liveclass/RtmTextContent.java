package com.ixravel.logic.model.liveclass;

import java.io.Serializable;

/**
 * Text content of a live-class channel message: its type ("text") and the text.
 */
public class RtmTextContent implements RtmMessageContent, Serializable {

    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
