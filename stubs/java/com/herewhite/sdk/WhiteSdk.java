// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): WhiteSdk. No whiteboard service is reachable here, so joining a
// room and creating a replay player fail through the promise.
package com.herewhite.sdk;

import android.content.Context;

import com.herewhite.sdk.domain.PlayerConfiguration;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;

public class WhiteSdk {
    private final WhiteboardView view;
    private final WhiteSdkConfiguration configuration;

    public WhiteSdk(WhiteboardView view, Context context, WhiteSdkConfiguration configuration) {
        this.view = view;
        this.configuration = configuration;
    }

    public void joinRoom(RoomParams params, AbstractRoomCallbacks callbacks, Promise<Room> promise) {
        promise.catchEx(new SDKError("whiteboard service not available"));
    }

    public void createPlayer(PlayerConfiguration configuration, AbstractPlayerEventListener listener, Promise<Player> promise) {
        promise.catchEx(new SDKError("whiteboard service not available"));
    }
}
