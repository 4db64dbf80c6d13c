// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): Room, a joined whiteboard room.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.Promise;

public class Room {
    private boolean writable;
    private boolean operationsDisabled;

    public void setWritable(boolean writable, Promise<Boolean> promise) {
        this.writable = writable;
        if (promise != null) {
            promise.then(writable);
        }
    }

    public void disableOperations(boolean disable) {
        this.operationsDisabled = disable;
    }

    public void refreshViewSize() {
    }
}
