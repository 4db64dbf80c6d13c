/*
 * Parses a JSON object into two lists of SectionConfig, one under subject and one under section,
 * handing each element to SectionConfig.parser in array order.
 */
package com.ixravel.logic.model.homework;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionConfigResponse implements Serializable {

    /**
     * Each list is null when its key is absent from the parsed JSON, and empty when the key holds
     * an empty array.
     */
    private List<SectionConfig> subject;
    private List<SectionConfig> section;

    public SectionConfigResponse() {

    }
    /**
     * Stores the given lists as they are, without copying.
     */
    public SectionConfigResponse(List<SectionConfig> subject, List<SectionConfig> section) {
        this.subject = subject;
        this.section = section;
    }

    /**
     * Builds a fresh response and handles the two keys independently, so a payload with only
     * subject yields a response whose section is null; it never merges into an existing instance.
     */
    public static SectionConfigResponse parser(JSONObject jobj) {

        SectionConfigResponse response = new SectionConfigResponse();

        if(SafeJson.hasKey(jobj, "subject")) {
            List<SectionConfig> subject = new ArrayList<>();
            JSONArray jsonArray = SafeJson.optJsonArray(jobj, "subject");
            int length = jsonArray.length();
            for(int i=0; i<length; i++) {
                SectionConfig config = SectionConfig.parser(SafeJson.optJsonObject(jsonArray, i));
                subject.add(config);
            }
            response.setSubject(subject);
        }

        if(SafeJson.hasKey(jobj, "section")) {
            List<SectionConfig> section = new ArrayList<>();
            JSONArray jsonArray = SafeJson.optJsonArray(jobj, "section");
            int length = jsonArray.length();
            for(int i=0; i<length; i++) {
                SectionConfig config = SectionConfig.parser(SafeJson.optJsonObject(jsonArray, i));
                section.add(config);
            }
            response.setSection(section);
        }

        return response;
    }

    public List<SectionConfig> getSubject() {
        return subject;
    }

    public void setSubject(List<SectionConfig> subject) {
        this.subject = subject;
    }

    public List<SectionConfig> getSection() {
        return section;
    }

    public void setSection(List<SectionConfig> section) {
        this.section = section;
    }
}
