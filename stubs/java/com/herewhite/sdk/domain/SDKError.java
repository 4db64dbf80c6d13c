// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): SDKError.
package com.herewhite.sdk.domain;

public class SDKError extends Exception {
    public SDKError(String message) {
        super(message);
    }
}
