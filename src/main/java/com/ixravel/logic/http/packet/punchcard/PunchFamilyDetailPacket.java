/*
 * Uses GET to fetch one member's punch-card family detail. The path is the punch-card id and the
 * member id, with no user token.
 */
package com.ixravel.logic.http.packet.punchcard;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

/**
 * 打卡家庭详情packet
 */
public class PunchFamilyDetailPacket extends ServerHttpPacket<HttpResponseData> {

    private String punchCardId;
    private String memberId;

    public PunchFamilyDetailPacket(String punchCardId, String memberId) {
        this.punchCardId = punchCardId;
        this.memberId = memberId;
    }

    @Override
    public String getPath() {
        // String.concat throws NullPointerException on a null argument, so both ids must be set.
        return "punchcard/family/detail/".concat(punchCardId)
                .concat("/").concat(memberId);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
