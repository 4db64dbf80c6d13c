/*
 * Issues a GET for the common-questions list under the current user's token. It stores the raw
 * response text in the cache, then hands the text to the parent's parsing.
 */
package com.ixravel.logic.http.packet.privatechat;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;

import org.json.JSONException;

public class CommonQuestionsPacket extends ServerHttpPacket<HttpResponseData> {

    @Override
    public String getPath() {
        return "paperslip/common-questions/".concat(Myself.get().getToken());
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }

    @Override
    protected HttpResponseData parseData(String data) throws JSONException {
        // only the raw response is cached
        CacheManager.getInstance().setPreference500(data);
        // The cache write comes first, so the raw text is stored even if the parent parse then
        // throws JSONException.
        return super.parseData(data);

    }
}
