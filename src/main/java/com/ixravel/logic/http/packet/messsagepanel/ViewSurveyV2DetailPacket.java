/*
 * Reuses ViewSurveyV2Packet's parsing and voter lookup, pointing the request at
 * surveyv2/view/detail/<token2>/<surveyId>.
 */
package com.ixravel.logic.http.packet.messsagepanel;

public class ViewSurveyV2DetailPacket extends ViewSurveyV2Packet {
  private String surveyId;

  public ViewSurveyV2DetailPacket(String surveyId) {
    super(surveyId);
    this.surveyId = surveyId;
  }

  @Override public String getPath() {
    return "surveyv2/view/detail/" + getToken2() + "/" + surveyId;
  }
}
