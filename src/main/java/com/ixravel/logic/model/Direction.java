/*
 * Parses a message direction by case-insensitive constant name; null or any unmatched text falls
 * back to INCOMING.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum Direction implements Serializable {
  INCOMING,
  OUTGOING;

  public static Direction from(String s) {
    for (Direction d : values()) {
      if (StringUtils.equalsIgnoreCaseNullSafe(d.name(), s))
        return d;
    }
    return INCOMING;
  }
}
