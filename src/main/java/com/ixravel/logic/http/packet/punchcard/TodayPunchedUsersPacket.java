/*
 * Uses GET to fetch the users who punched a given card today. The path is the punch-card id
 * appended to the endpoint, with no token, so a null id makes String.concat throw.
 */
package com.ixravel.logic.http.packet.punchcard;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

/**
 * 获取今日已打卡用户packet
 */
public class TodayPunchedUsersPacket extends ServerHttpPacket<HttpResponseData> {

    private String punchCardId;

    public TodayPunchedUsersPacket(String punchCardId) {
        this.punchCardId = punchCardId;
    }

    @Override
    public String getPath() {
        return "punchcard/today-punched-user/".concat(punchCardId);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
