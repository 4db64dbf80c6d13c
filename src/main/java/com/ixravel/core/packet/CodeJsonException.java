package com.ixravel.core.packet;

import org.json.JSONException;

/**
 * A JSONException that keeps the server's body code (e.g. force upgrade).
 */
public class CodeJsonException extends JSONException {

    private final int code;

    public CodeJsonException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
