/*
 * Fetches one survey choice template with a GET to surveyv2/choice/template/<token>/<templateId>,
 * taking the token from Myself rather than from getToken2 as the other survey packets here do.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

public class SurveyChoiceTemplatePacket extends ServerHttpPacket<HttpResponseData> {
  private String templateId;

  public SurveyChoiceTemplatePacket(String templateId) {
    this.templateId = templateId;
  }

  @Override public String getPath() {
    return "surveyv2/choice/template/".concat(Myself.get().getToken()).concat("/").concat(templateId);
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.GET;
  }
}
