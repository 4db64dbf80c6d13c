/*
 * Loads a survey, parses it into a SurveyV2 held by ResponseData, and after parsing asks the
 * classroom facade to load voters missing from the local cache. parseResponse builds the
 * ResponseData, whose constructor runs SurveyV2Parser on the data object. afterParse then hands it
 * to fetchMissingVoters, which runs the base afterParse first.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.parser.SurveyV2Parser;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.model.survey.SurveyOptionsV2;
import com.ixravel.logic.model.survey.SurveyReply;
import com.ixravel.logic.model.survey.SurveyV2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ViewSurveyV2Packet extends ServerHttpPacket {
  private String surveyId;

  @Override public HttpResponseData parseResponse(JsonString dataString) {
    return parseResponseData(dataString);
  }

  @Override public void afterParse(HttpResponseData responseData) {
    fetchMissingVoters((ResponseData) responseData);
  }

  public ViewSurveyV2Packet(String surveyId) {
    this.surveyId = surveyId;
  }

  @Override public String getPath() {
    return "surveyv2/view/" + getToken2() + "/" + surveyId;
  }

  public void fetchMissingVoters(ResponseData responseData) {
    super.afterParse(responseData);
    SurveyV2 survey = responseData.getSurveyV2();
    List<SurveyReply> replies = survey.getReplyList();
    if (replies != null && !replies.isEmpty()) {
      // The survey id doubles as the message id for this cache lookup; if no message is cached,
      // the classroom id stays empty and is still used for both the user cache check and the
      // fetch.
      MessageCacheTable messageCacheTable =
        CacheManager.getInstance().getMessageById(surveyId);
      String classroomId = "";
      if (messageCacheTable != null) {
        classroomId = messageCacheTable.getClassroomId();
      }
      // A set, so that a voter on several options or replies is checked and requested only once.
      Set<String> voterSet = new HashSet<>();
      for (SurveyReply reply : replies) {
        List<SurveyOptionsV2> options = reply.getOptions();
        if (options != null && !options.isEmpty()) {
          for (SurveyOptionsV2 option : options) {
            voterSet.addAll(option.getVoters());
          }
        }
      }
      // Keep only voters that are neither the current user nor already cached
      Iterator<String> iterator = voterSet.iterator();
      while (iterator.hasNext()) {
        String voter = iterator.next();
        UserCacheTable userCache = CacheManager.getInstance().getUserCache(classroomId, voter);
        // Example: voters me, A and B with A cached leave only B, so one request for [B] is made;
        // if every voter is filtered out, no request is sent.
        if (!StringUtils.equalsNullSafe(Myself.get().getUserId(), voter) && userCache == null) {
          continue;
        }
        iterator.remove();
      }
      if (!voterSet.isEmpty()) {
        ClassroomFacade.getInstance()
          .fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, new ArrayList<>(voterSet)));
      }
    }
  }

  public ResponseData parseResponseData(JsonString dataString) {
    return new ResponseData(dataString);
  }

  public class ResponseData extends HttpResponseData {
    private SurveyV2 surveyV2;

    public ResponseData(JsonString dataString) {
      super(dataString);
      surveyV2 = SurveyV2Parser.parse(getDataJsonObject());
    }

    public SurveyV2 getSurveyV2() {
      return surveyV2;
    }
  }
}
