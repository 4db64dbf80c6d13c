// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk): RtmClient. No RTM service is reachable here: login fails with an
// ErrorInfo, logout succeeds, and no message ever arrives.
package io.agora.rtm;

import android.content.Context;

public class RtmClient {
    private final RtmClientListener listener;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        return new RtmClient(listener);
    }

    static void fail(ResultCallback<?> callback) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(1, "RTM service not available"));
        }
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        fail(callback);
    }

    public void logout(ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(channelId, listener);
    }
}
