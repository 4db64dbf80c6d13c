/*
 * Uses GET to fetch one page of result views for a punch-card circle. The current user's token and
 * the circle id form the path, and the page size and timestamp are added as query parameters.
 */
package com.ixravel.logic.http.packet.punchcard;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class PunchCircleResultViewsPacket extends ServerHttpPacket<HttpResponseData> {

    private String circleId;
    /**
     * Both timestamp and size go into the query string unchanged, so zero or negative values are
     * sent as they are.
     */
    private long timestamp;
    private int size;

    /**
     * @param timestamp 时间戳
     * @param size      获取数量
     */
    public PunchCircleResultViewsPacket(String circleId, long timestamp, int size) {
        this.circleId = circleId;
        this.timestamp = timestamp;
        this.size = size;
    }

    @Override
    public String getPath() {
        // Builds path?size=N&timestamp=T, for example size 20 and timestamp 0 give
        // "?size=20&timestamp=0".
        return "punchcard/circle/result/views/".concat(Myself.get().getToken())
                .concat("/").concat(circleId)
                .concat("?")
                .concat("size").concat("=").concat(String.valueOf(size))
                .concat("&")
                .concat("timestamp").concat("=").concat(String.valueOf(timestamp));
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
