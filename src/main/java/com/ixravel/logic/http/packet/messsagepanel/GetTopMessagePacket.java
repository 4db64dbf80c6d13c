/*
 * Issues a GET to portal/top/messages/<token2>, the path that PostTopMessagePacket and
 * DeleteTopMessagePacket use to add and remove top messages.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

public class GetTopMessagePacket extends ServerHttpPacket<HttpResponseData> {

  @Override public String getPath() {
    return "portal/top/messages/".concat(getToken2());
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.GET;
  }
}
