package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pins a message to the top; GetTopMessagePacket and DeleteTopMessagePacket use the same path with
 * GET and DELETE.
 */
public class PostTopMessagePacket extends ServerHttpPacket<HttpResponseData> {
  private String messageId;

  public PostTopMessagePacket(String messageId) {
    this.messageId = messageId;
  }

  @Override public String getPath() {
    return "portal/top/messages/".concat(getToken2());
  }

  @Override protected JSONObject getParams() {
    JSONObject params = new JSONObject();
    // A put failure is only logged, and the request then goes out with an empty body.
    try {
      params.put("messageId", messageId);
    } catch (JSONException e) {
      Logger2.logStackTrace(e);
    }
    return params;
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.POST;
  }
}
