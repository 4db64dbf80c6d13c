package com.ixravel.logic.http.response;

/**
 * A message body that also carries the server's result code and message for it (a chat or topic
 * message as sent back after posting).
 */
public class CodeMessageContent extends MessageContent {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
