/*
 * Parses one JSON group of AI speech templates into its tag and its list of templates.
 */
package com.ixravel.logic.model.template;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.util.List;

/**
 * The AI speech homework templates of one tag.
 */
public class AiSpeechTlGroup {

    private String tag;
    private List<AiSpeechTemplate> items;

    /**
     * Reads "tag" and hands each element of the "items" array to AiSpeechTemplate.parse through
     * ListParser. The class has no setters, so this is the only place the fields are filled.
     */
    public static AiSpeechTlGroup parse(JSONObject json) {
        AiSpeechTlGroup group = new AiSpeechTlGroup();
        group.tag = SafeJson.optStringOrEmpty(json, "tag");
        group.items = ListParser.parseList(SafeJson.optJsonArray(json, "items"), AiSpeechTemplate::parse);
        return group;
    }

    public String getTag() {
        return tag;
    }

    public List<AiSpeechTemplate> getItems() {
        return items;
    }
}
