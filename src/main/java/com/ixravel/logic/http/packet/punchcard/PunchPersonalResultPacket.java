/*
 * POSTs a query for a member's personal punch-card results. The token and punch-card id from the
 * wrapped request form the path, and the request's timestamp goes in the JSON body.
 */
package com.ixravel.logic.http.packet.punchcard;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.request.punch.PunchPersonalResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡个人结果packet
 */
public class PunchPersonalResultPacket extends ServerHttpPacket<HttpResponseData> {

    /**
     * Kept in this class rather than passed to the base constructor; both the path and the body
     * read from it.
     */
    private PunchPersonalResultRequest request3;

    public PunchPersonalResultPacket(PunchPersonalResultRequest request) {
        this.request3 = request;
    }

    @Override
    public String getPath() {
        return "punchcard/personal/results/".concat(request3.getToken()).concat("/").concat(request3.getCardPunchId());
    }

    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("timestamp", request3.getTimestamp());
        } catch (JSONException e) {
            // If the put fails it is only logged, and the body is sent without timestamp.
            Logger2.logStackTrace(e);
        }
        return params;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }
}
