/*
 * Fetches the survey template list with a GET to surveyv2/list/template/<token>, with the token
 * taken from Myself, and overrides requiresToken to return true.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class SurveyTemplateListPacket extends ServerHttpPacket<HttpResponseData> {

  @Override public String getPath() {
    return "surveyv2/list/template/".concat(Myself.get().getToken());
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.GET;
  }

  @Override public boolean requiresToken() {
    return true;
  }
}
