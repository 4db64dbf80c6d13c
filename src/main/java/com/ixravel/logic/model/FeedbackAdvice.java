/*
 * A feedback entry that serves both as a request and as message content. parse() fills it from a
 * JSON object and keeps only the last reply. On the MessageContentable side it exposes images,
 * while attachments, audio and video are null.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.request.AbstractRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackAdvice extends AbstractRequest implements
    MessageContentable, Serializable {

  private String platform;
  private String device;
  private String content;
  /**
   * Stores a Type's display label rather than its constant name, defaulting to OTHER's label.
   */
  private String questionType = Type.OTHER.name;
  private List<Image> images;
  private String reply;
  private Long createTime;

  @Override
  public List<Image> getImages() {
    return images;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getDevice() {
    return device;
  }

  public void setDevice(String device) {
    this.device = device;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getQuestionType() {
    return questionType;
  }

  public void setQuestionType(String questionType) {
    this.questionType = questionType;
  }

  public String getReply() {
    // Prefixes a fixed label to the reply text; with no reply the result stays null instead of
    // being the bare label.
    return reply != null ? "晓客服: " + reply : null;
  }

  public void setReply(String reply) {
    this.reply = reply;
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  public Long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Long createTime) {
    this.createTime = createTime;
  }

  public static FeedbackAdvice parse(JSONObject object) {
    FeedbackAdvice advice = new FeedbackAdvice();
    advice.setContent(SafeJson.optStringOrEmpty(object, "content"));
    // Missing fields give empty content, createTime 0 and OTHER's label.
    advice.setCreateTime(SafeJson.optLong2(object, "createTime", 0L));
    advice.setQuestionType(SafeJson.optString2(object, "questionType", Type.OTHER.name));
    advice.setImages(ImageParser.parseImages(SafeJson.optJsonArray(object, "images")));

    // Only the last element of the reply array is parsed, so earlier replies are dropped; an empty
    // array leaves reply null and getReply returns null.
    JSONArray array = SafeJson.optJsonArray(object, "reply");
    if (array.length() > 0) {
      JSONObject replyObject = SafeJson.optJsonObject(array, array.length() - 1);
      advice.setReply(FeedbackReply.parse(replyObject).getContent());
    }
    return advice;
  }

  @Override
  public List<MessageAttachment> getAttachments() {
    return null;
  }

  @Override
  public Audio getAudio() {
    return null;
  }

  @Override
  public Video getVideo() {
    return null;
  }

  public enum Type {
    FRAUD("欺诈行为"),
    POLITICALLY_SENSITIVE("政治敏感"),
    EROTIC("色情低俗"),
    INDUCED("诱导行为"),
    DELINQUENCY("违法犯罪"),
    FALSE_INFORMATION("不实信息"),
    OTHER("其他");

    private String name;

    public String getName() {
      return name;
    }

    Type(String s) {
      name = s;
    }

    /**
     * Matches constant names such as "FRAUD" case-insensitively, not display labels; null or
     * unmatched text gives OTHER.
     */
    public static Type from(String s) {
      for (Type d : Type.values()) {
        if (StringUtils.equalsIgnoreCaseNullSafe(d.name(), s))
          return d;
      }
      return OTHER;
    }

    public static List<String> getValues() {
      // Returns the seven display labels in declaration order, FRAUD's first and OTHER's last.
      List<String> values = new ArrayList<>();
      for (Type q : Type.values()) {
        values.add(q.name);
      }
      return values;
    }

  }
}
