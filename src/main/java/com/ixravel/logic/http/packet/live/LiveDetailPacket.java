/*
 * Sends a POST for one live item's details, with the live id in the path, and leaves the response
 * as generic HttpResponseData.
 */
package com.ixravel.logic.http.packet.live;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

/**
 * 直播详情
 */
public class LiveDetailPacket extends ServerHttpPacket<HttpResponseData> {
    private String liveId;
    public LiveDetailPacket(String liveId){
        this.liveId = liveId;
    }
    @Override
    public String getPath() {
        // For id "9" this yields "live/detail/9".
        return "live/detail/"+liveId;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }
}
