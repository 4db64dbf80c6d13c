/*
 * Issues a GET for the full list of teaching activities, with the current user's token in the
 * path, and marks the request as cacheable.
 */
package com.ixravel.logic.http.packet.activity;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

/**
 * 查询全部教学活动列表
 */
public class ActivityListTemplatePacket extends ServerHttpPacket<HttpResponseData> {
    @Override
    public String getPath() {
        return "activity/list/template/".concat(Myself.get().getToken());
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }

    /**
     * Returning true opts this request into the response caching that the packet base class
     * offers.
     */
    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
