/*
 * Holds extra data attached to a message: a recommended action, a message type, a list of link
 * cards and a separate single link. Link cards start with every text field empty rather than null.
 * They shorten content to 100 characters when it is set, and they show their url when content is
 * empty.
 */
package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.List;

public class Extras implements Serializable {
  public static final String RECOMMENDED_ACTION = "recommendedAction";

  private RecommendedAction recommendedAction;
  private List<ExtrasLink> links;
  private String messageType;
  private ExtrasLink heightLink;

  public RecommendedAction getRecommendedAction() {
    return recommendedAction;
  }

  public void setRecommendedAction(
      RecommendedAction recommendedAction) {
    this.recommendedAction = recommendedAction;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public List<ExtrasLink> getLinks() {
    return links;
  }

  public void setLinks(List<ExtrasLink> links) {
    this.links = links;
  }

  public ExtrasLink getHeightLink() {
    return heightLink;
  }

  public void setHeightLink(ExtrasLink heightLink) {
    this.heightLink = heightLink;
  }

  public boolean hasLinks() {
    // False for both a null and an empty link list.
    return (links != null && links.size() > 0);
  }


  public enum ExtraLinkType {
    LINK("LINK"),
    UNKNOWN("");
    private String value;

    public String getValue() {
      return value;
    }

    /**
     * setType stores this value, so LINK becomes "LINK" and UNKNOWN becomes an empty string.
     */
    ExtraLinkType(String value) {
      this.value = value;
    }
  }

  public static class ExtrasLink implements Serializable {
    private String title;
    private String content;
    private String url;
    private String image;
    private String periodical;
    private String type;

    /**
     * Every field starts as an empty string, so the getters return non-null until a setter stores
     * null.
     */
    public ExtrasLink() {
      title = "";
      content = "";
      url = "";
      image = "";
      periodical = "";
      type = "";
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    /**
     * Reads the same image field as getImage.
     */
    public String getImageUrl() {
      return image;
    }

    public void setImage(String image) {
      this.image = image;
    }

    public String getPeriodical() {
      return periodical;
    }

    public void setPeriodical(String periodical) {
      this.periodical = periodical;
    }

    public String getImage() {
      return image;
    }

    public String getType() {
      return type;
    }

    public void setType(ExtraLinkType type) {
      this.type = type.getValue();
    }

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      // Keeps the first 100 chars: a 150-char text keeps chars 0 to 99, and null is stored as
      // null.
      if (content != null && content.length() > 100) {
        this.content = content.substring(0, 100);
      } else {
        this.content = content;
      }
    }

    public String getDisplayContent() {
      // Falls back to the url when content is null or empty, which the constructor's empty default
      // makes the case until content is set.
      if (content == null || content.isEmpty()) {
        return url;
      }

      return content;
    }
  }
}
