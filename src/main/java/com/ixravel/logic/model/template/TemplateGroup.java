/*
 * Parses one JSON group of message templates into the tag they are listed under and the list of
 * templates.
 */
package com.ixravel.logic.model.template;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Message templates of one tag (the tab they are listed under).
 */
public class TemplateGroup implements Serializable {

    private String tag = "";
    /**
     * Starts as an empty list, so getItems on an object not built by parse returns an empty list
     * rather than null.
     */
    private List<Templet> items = new ArrayList<>();

    public static TemplateGroup parse(JSONObject json) {
        TemplateGroup group = new TemplateGroup();
        group.tag = SafeJson.optStringOrEmpty(json, "tag");
        // Each element of "items" goes through Templet.parse via ListParser, and the result
        // replaces the initial empty list.
        group.items = ListParser.parseList(SafeJson.optJsonArray(json, "items"), Templet::parse);
        return group;
    }

    public String getTag() {
        return tag;
    }

    public List<Templet> getItems() {
        return items;
    }
}
