/*
 * Builds a POST request that sets a new chatting status for one participant. It sends the
 * participant id and the status as a JSON body to a path that ends with the current user's token.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.privatechat.PrivateChatStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeChattingStatusPacket extends
        ServerHttpPacket<HttpResponseData> {

    private String participantId;
    private PrivateChatStatus status;

    public ChangeChattingStatusPacket(String participantId,
            PrivateChatStatus status) {
        super();
        this.participantId = participantId;
        this.status = status;
    }

    @Override
    public String getPath() {
        return "paperslip/change-chatting-status/".concat(Myself.get()
                .getToken());
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    protected JSONObject getParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("participantId", participantId);
            // Sends the enum constant's declared name, so renaming a constant changes the value
            // sent.
            jsonObject.put("status", status.name());
        } catch (JSONException e) {
            // A JSONException is only logged, and the object built so far is still returned as the
            // body.
            Logger2.logStackTrace(e);
        }
        return jsonObject;
    }
}
