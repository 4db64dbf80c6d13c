/*
 * Sends a DELETE to portal/top/messages/<token2> whose parameters name the message to remove;
 * PostTopMessagePacket uses the same path with POST.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTopMessagePacket extends ServerHttpPacket<HttpResponseData> {
  private String messageId;

  public DeleteTopMessagePacket(String messageId) {
    this.messageId = messageId;
  }

  @Override public String getPath() {
    return "portal/top/messages/".concat(getToken2());
  }

  /**
   * If putting the id fails, the exception is logged and the parameter object is still returned
   * without it.
   */
  @Override protected JSONObject getParams() {
    JSONObject params = new JSONObject();
    try {
      params.put("messageId", messageId);
    } catch (JSONException e) {
      Logger2.logStackTrace(e);
    }
    return params;
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.DELETE;
  }
}
