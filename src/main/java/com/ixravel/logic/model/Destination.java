/*
 * Maps text to a message destination by case-insensitive constant name; null or unmatched text,
 * such as "group", gives UNKNOWN.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum Destination implements Serializable {
  UNKNOWN,
  //群聊
  CLASSROOM,
  //讨论组
  DISCUSSION,
  //私聊
  CHAT,
  //公告
  TOPIC,
  //纸条
  PAPERSLIP,
  ACTIVITY;


  public static Destination from(String s) {
    for (Destination d : values()) {
      if (StringUtils.equalsIgnoreCaseNullSafe(d.name(), s))
        return d;
    }
    return UNKNOWN;
  }
}
