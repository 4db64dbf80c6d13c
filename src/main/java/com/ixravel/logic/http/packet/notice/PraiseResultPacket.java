/*
 * Uses GET to fetch the praise result of one notice. The path is the current user's token followed
 * by the notice id, for example "notice/praiseResult/<token>/<noticeId>".
 */
package com.ixravel.logic.http.packet.notice;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class PraiseResultPacket extends ServerHttpPacket<HttpResponseData> {

    private String noticeId;

    public PraiseResultPacket(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public String getPath() {
        return "notice/praiseResult/".concat(Myself.get().getToken())
                .concat("/").concat(noticeId);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
