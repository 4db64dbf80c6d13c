/*
 * Loads receipt details for one message and sorts the people in it into display groups.
 * parseResponse hands the raw JSON to parseDetail. parseDetail builds the receipted, unreceipted,
 * feedback and unfeedback lists from the data object. It then walks the feedback and unfeedback
 * lists to fill the approved, okay, doubted, participate, no-participate, speak and no-speak
 * groups.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.response.MessageReceiptDetailResponse;
import com.ixravel.logic.http.response.MessageReceiptFamilyResponse;
import com.ixravel.logic.http.response.MessageReceiptPersonalResponse;
import com.ixravel.logic.model.ReceiptAttitude;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiptDetailPacket extends ServerHttpPacket {
  private String messageId;

  @Override public HttpResponseData parseResponse(JsonString dataString) {
    return parseDetail(dataString);
  }

  public MessageReceiptDetailPacket(String messageId) {
    this.messageId = messageId;
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.GET;
  }

  @Override public String getPath() {
    return "portal/receipted/detail/" + getToken2() + "/" + messageId;
  }

  public MessageReceiptDetailResponse parseDetail(JsonString jsonString) {
    JSONObject response = jsonString.toJsonObject();
    JSONObject dataObject = SafeJson.optJsonObject(response, "data");
    MessageReceiptDetailResponse detailResponse = new MessageReceiptDetailResponse();
    // The receipted and feedback views share the member-object format, while the unreceipted and
    // unfeedback views hold only member ids, which is why two parsers are used.
    detailResponse.setReceipted(
      parseReceiptedList(SafeJson.optJsonArray(dataObject, "receiptedView")));
    detailResponse.setUnReceipted(
      parseUnreceiptedList(SafeJson.optJsonArray(dataObject, "unreceiptedView")));
    detailResponse.setFeedback(
      parseReceiptedList(SafeJson.optJsonArray(dataObject, "feedbackView")));
    detailResponse.setUnFeedback(
      parseUnreceiptedList(SafeJson.optJsonArray(dataObject, "unfeedbackView")));
    detailResponse.setReceiptedNum(SafeJson.optIntOrZero(dataObject, "receiptedNum"));
    for (MessageReceiptPersonalResponse personalResponse : detailResponse.getFeedback()) {
      List<MessageReceiptFamilyResponse> familyResponseList = personalResponse.getFamilyInfo();
      // The attitude and participation groups receive a new object holding just the child name and
      // family list, while the speak groups receive the parsed entry itself, which alone gets the
      // total speak count.
      MessageReceiptPersonalResponse copy = new MessageReceiptPersonalResponse();
      copy.setChildName(personalResponse.getChildName());
      copy.setFamilyInfo(familyResponseList);
      // Classify by the first family member who expressed an attitude
      for (MessageReceiptFamilyResponse familyResponse : familyResponseList) {
        ReceiptAttitude attitude = familyResponse.getAttitude();
        boolean breakFlag = false;
        // An entry in which no member is APPROVED, OKAY or DOUBTED lands in none of the three
        // attitude groups.
        if (attitude == ReceiptAttitude.APPROVED) {
          detailResponse.getApproved().add(copy);
          breakFlag = true;
        } else if (attitude == ReceiptAttitude.OKAY) {
          detailResponse.getOkays().add(copy);
          breakFlag = true;
        } else if (attitude == ReceiptAttitude.DOUBTED) {
          detailResponse.getDoubted().add(copy);
          breakFlag = true;
        }
        if (breakFlag) {
          break;
        }
      }

      // Participation is decided by the first family member alone; an empty family list counts as
      // not participating.
      if (!familyResponseList.isEmpty() && familyResponseList.get(0).isJoined()) {
        detailResponse.getParticipate().add(copy);
      } else {
        detailResponse.getNoParticipate().add(copy);
      }

      // Example: members with speak counts 3 and 0 give a sum of 3, so the entry goes to the speak
      // group with a total of 3; all zeros put it in the unspeak group.
      int sum = 0;
      for (MessageReceiptFamilyResponse familyResponse : familyResponseList) {
        sum += familyResponse.getSpeakCount();
      }
      if (sum > 0) {
        personalResponse.setTotalSpeakCount(sum);
        detailResponse.getSpeakGroup().add(personalResponse);
      } else {
        detailResponse.getUnSpeakGroup().add(personalResponse);
      }
    }
    // Unfeedback entries go through the same participation and speak grouping but are never placed
    // in an attitude group.
    for (MessageReceiptPersonalResponse personalResponse : detailResponse.getUnFeedback()) {
      List<MessageReceiptFamilyResponse> familyResponseList = personalResponse.getFamilyInfo();
      MessageReceiptPersonalResponse copy = new MessageReceiptPersonalResponse();
      copy.setChildName(personalResponse.getChildName());
      copy.setFamilyInfo(familyResponseList);
      if (!familyResponseList.isEmpty() && familyResponseList.get(0).isJoined()) {
        detailResponse.getParticipate().add(copy);
      } else {
        detailResponse.getNoParticipate().add(copy);
      }

      int sum = 0;
      for (MessageReceiptFamilyResponse familyResponse : familyResponseList) {
        sum += familyResponse.getSpeakCount();
      }
      if (sum > 0) {
        personalResponse.setTotalSpeakCount(sum);
        detailResponse.getSpeakGroup().add(personalResponse);
      } else {
        detailResponse.getUnSpeakGroup().add(personalResponse);
      }
    }
    return detailResponse;
  }

  /**
   * Each element yields one person, with one family member per members entry, reading the user id,
   * receipted flag, attitude, speak count and joined flag.
   */
  private List<MessageReceiptPersonalResponse> parseReceiptedList(JSONArray receiptedView) {
    List<MessageReceiptPersonalResponse> personalResponseList = new ArrayList<>(receiptedView.length());
    for (int i = 0; i < receiptedView.length(); i++) {
      MessageReceiptPersonalResponse personalResponse = new MessageReceiptPersonalResponse();
      JSONObject personalObject = SafeJson.optJsonObject(receiptedView, i);
      personalResponse
        .setChildName(SafeJson.optStringOrEmpty(personalObject, "childName"));
      JSONArray members = SafeJson.optJsonArray(personalObject, "members");
      // Children with no members are dropped entirely, so the result can be shorter than the JSON
      // array.
      if (members.length() == 0) {
        continue;
      }
      List<MessageReceiptFamilyResponse> familyResponseList = new ArrayList<>(members.length());
      for (int j = 0; j < members.length(); j++) {
        MessageReceiptFamilyResponse familyResponse = new MessageReceiptFamilyResponse();
        JSONObject memberObject = SafeJson.optJsonObject(members, j);
        familyResponse.setUserId(SafeJson.optStringOrEmpty(memberObject, "userId"));
        familyResponse.setReceipted(SafeJson.optBoolean(memberObject, "isReceipted"));
        familyResponse.setAttitude(ReceiptAttitude.from(SafeJson.optStringOrEmpty(memberObject, "attitude")));
        familyResponse.setSpeakCount(SafeJson.optIntOrZero(memberObject, "speakCount"));
        familyResponse.setJoined(SafeJson.optBoolean(memberObject, "isJoined"));
        familyResponseList.add(familyResponse);
      }
      personalResponse.setFamilyInfo(familyResponseList);
      personalResponseList.add(personalResponse);
    }
    return personalResponseList;
  }

  private List<MessageReceiptPersonalResponse> parseUnreceiptedList(JSONArray unreceiptedView) {
    List<MessageReceiptPersonalResponse> personalResponseList = new ArrayList<>(unreceiptedView.length());
    // A JSONException while reading an id ends the whole loop; the people parsed before it are
    // still returned.
    try {
      for (int i = 0; i < unreceiptedView.length(); i++) {
        MessageReceiptPersonalResponse personalResponse = new MessageReceiptPersonalResponse();
        JSONObject personalObject = SafeJson.optJsonObject(unreceiptedView, i);
        personalResponse
          .setChildName(SafeJson.optStringOrEmpty(personalObject, "childName"));
        JSONArray memberIds = SafeJson.optJsonArray(personalObject, "memberIds");
        if (memberIds.length() == 0) {
          continue;
        }
        List<MessageReceiptFamilyResponse> familyResponseList = new ArrayList<>(memberIds.length());
        for (int j = 0; j < memberIds.length(); j++) {
          MessageReceiptFamilyResponse familyResponse = new MessageReceiptFamilyResponse();
          // Only the user id is filled in for members of this list.
          familyResponse.setUserId(memberIds.getString(j));
          familyResponseList.add(familyResponse);
        }
        personalResponse.setFamilyInfo(familyResponseList);
        personalResponseList.add(personalResponse);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return personalResponseList;
  }

  @Override protected boolean isErrorReportSkipped() {
    return true;
  }
}
