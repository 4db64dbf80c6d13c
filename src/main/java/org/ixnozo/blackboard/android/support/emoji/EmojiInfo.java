/*
 * Holds one emoji's index, name and path, where FaceAdapter uses the index as a drawable resource
 * id. Two EmojiInfo objects are equal when their indexes match.
 */
package org.ixnozo.blackboard.android.support.emoji;

/**
 * 表情对象
 */
public class EmojiInfo {
  private int index;
  private String name;
  private String path;

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof EmojiInfo) {
      return ((EmojiInfo) obj).index == this.index;
    }
    // An argument that is not an EmojiInfo falls back to Object identity, which always gives false
    // here.
    return super.equals(obj);
  }
}
