/*
 * Sends a POST that records whether an automatic reply was useful. The rated message is identified
 * by its id together with its creation time, and the rating is posted to a path keyed by the
 * current user's token.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAutoReplyPacket extends
        ServerHttpPacket<HttpResponseData> {
    private String messageId;
    private long messageCreateTime;
    /**
     * Sent under the JSON key "useful"; the packet passes the int through unchanged and enforces
     * no range on it.
     */
    private int usefulness;

    public FeedbackAutoReplyPacket(String messageId, long messageCreateTime,
            int usefulness) {
        super();
        this.messageId = messageId;
        this.messageCreateTime = messageCreateTime;
        this.usefulness = usefulness;
    }

    @Override
    public String getPath() {
        return "paperslip/feedback-autoreply-usefulness/".concat(Myself.get()
                .getToken());
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("messageId", this.messageId);
            params.put("messageCreateTime", this.messageCreateTime);
            params.put("useful", this.usefulness);
        }
        catch (JSONException e) {
            // Any JSONException is logged and the object built so far is still returned and sent
            // as the request body.
            Logger2.logStackTrace(e);
        }
        return params;
    }
}
