/*
 * Parses one weekly report from JSON through the static parse method and exposes it read-only,
 * since there are no setters. The articles are built element by element through ListParser with
 * WeeklyMsgParser.parseWeeklyMsg.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.WeeklyMsgParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A weekly report message: its issue (version), cover picture, the articles of the issue and the
 * page of past issues (history).
 */
public class Weekly implements Serializable {

    private String version;
    private String image;
    private List<WeeklyMsg> articles;
    private String history;

    public static Weekly parse(JSONObject json) {
        Weekly weekly = new Weekly();
        weekly.version = SafeJson.optStringOrEmpty(json, "version");
        weekly.image = SafeJson.optStringOrEmpty(json, "image");
        weekly.articles = ListParser.parseList(SafeJson.optJsonArray(json, "articles"), WeeklyMsgParser::parseWeeklyMsg);
        // Read with optStringOrNull, whereas version and image use optStringOrEmpty, so history
        // follows a different missing-value rule and callers should allow for null.
        weekly.history = SafeJson.optStringOrNull(json, "history");
        return weekly;
    }

    public String getVersion() {
        return version;
    }

    public String getImage() {
        return image;
    }

    public List<WeeklyMsg> getArticles() {
        return articles;
    }

    public String getHistory() {
        return history;
    }
}
