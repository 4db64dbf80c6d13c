/*
 * Sends a POST that praises, or removes praise from, one target. The current user's token and the
 * target id form the path, and the isPraise flag goes in the JSON body.
 */
package com.ixravel.logic.http.packet.notice;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

import org.json.JSONException;
import org.json.JSONObject;

public class PraisePacket extends ServerHttpPacket<HttpResponseData> {

    private String targetId;
    private boolean isPraise;

    /**
     * @param isPraise true: 赞, false: 取消赞
     */
    public PraisePacket(String targetId, boolean isPraise) {
        this.targetId = targetId;
        this.isPraise = isPraise;
    }

    @Override
    public String getPath() {
        // For example, token "t" and targetId "n1" give "notice/praise/t/n1". String.concat throws
        // if targetId is null.
        return "notice/praise/".concat(Myself.get().getToken())
                .concat("/").concat(targetId);
    }

    @Override protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("isPraise", isPraise);
        } catch (JSONException e) {
            // If the put fails it is only logged, and the body is sent without isPraise.
            Logger2.logStackTrace(e);
        }
        return params;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }
}
