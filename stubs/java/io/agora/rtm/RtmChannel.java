// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk): RtmChannel. No RTM service is reachable here, so joining, sending
// and listing members fail; leaving succeeds.
package io.agora.rtm;

import java.util.List;

public class RtmChannel {
    private final String id;
    private final RtmChannelListener listener;

    RtmChannel(String id, RtmChannelListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }

    public void leave(ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        RtmClient.fail(callback);
    }

    public void release() {
    }
}
