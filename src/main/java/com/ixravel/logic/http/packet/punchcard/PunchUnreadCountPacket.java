/*
 * Uses GET to fetch the unread punch-card count for one circle. The path is built from the current
 * user's token and the circle id, for example "punchcard/unread/count/<token>/c1".
 */
package com.ixravel.logic.http.packet.punchcard;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

/**
 * 获取打卡未读数packet
 */
public class PunchUnreadCountPacket extends ServerHttpPacket<HttpResponseData> {

    private String circleId;

    public PunchUnreadCountPacket(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public String getPath() {
        return "punchcard/unread/count/".concat(Myself.get().getToken())
                .concat("/").concat(circleId);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
