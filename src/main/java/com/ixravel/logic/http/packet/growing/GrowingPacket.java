/*
 * Issues a GET to a token-based growing path and stores the raw response body in a preference
 * before the normal parsing.
 */
package com.ixravel.logic.http.packet.growing;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;

import org.json.JSONException;

public class GrowingPacket extends ServerHttpPacket<HttpResponseData> {
    @Override
    public String getPath() {
        return "growing/".concat(Myself.get().getToken());
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }

    @Override
    protected HttpResponseData parseData(String responseBody) throws JSONException {
        CacheManager.getInstance().setPreference203(responseBody);
        return super.parseData(responseBody);
    }
}
