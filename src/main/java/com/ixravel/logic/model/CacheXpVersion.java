/*
 * Pairs a cached XP version info with the timestamp at which it was cached, and rebuilds both from
 * JSON.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.XpVersionInfoParser;

import org.json.JSONObject;

public class CacheXpVersion {
  private long timestamp;
  private XpVersionInfo xpVersionInfo;

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public XpVersionInfo getXpVersionInfo() {
    return xpVersionInfo;
  }

  public void setXpVersionInfo(
      XpVersionInfo xpVersionInfo) {
    this.xpVersionInfo = xpVersionInfo;
  }

  /**
   * A missing timestamp becomes 0. The nested "xpVersionInfo" object is handed to
   * XpVersionInfoParser without any presence check.
   */
  public static CacheXpVersion from(JSONObject jsonObject) {
    CacheXpVersion cacheXpVersion = new CacheXpVersion();
    cacheXpVersion.setTimestamp(SafeJson.optLong2(jsonObject, "timestamp", 0));
    cacheXpVersion.setXpVersionInfo(XpVersionInfoParser.parseXpVersionInfo(SafeJson.optJsonObject(jsonObject, "xpVersionInfo")));

    return cacheXpVersion;
  }
}
