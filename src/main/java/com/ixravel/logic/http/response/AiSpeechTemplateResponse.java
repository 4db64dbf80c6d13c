/*
 * Parses a response whose templateList array holds groups of speech templates, and lets callers
 * take the templates of one group by its tag. parser must build the object before either lookup
 * method is called, because the lookups walk templateList and the plain constructor leaves it
 * null.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.template.AiSpeechTemplate;
import com.ixravel.logic.model.template.AiSpeechTlGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiSpeechTemplateResponse extends HttpResponseData {
    private List<AiSpeechTlGroup> templateList;

    public List<AiSpeechTlGroup> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<AiSpeechTlGroup> templateList) {
        this.templateList = templateList;
    }

    public static AiSpeechTemplateResponse parser(JSONObject object) {
        AiSpeechTemplateResponse response = new AiSpeechTemplateResponse();

        List<AiSpeechTlGroup> tlGroups = new ArrayList<>();
        JSONArray array = SafeJson.optJsonArray(object, "templateList");

        // Each array element goes to AiSpeechTlGroup.parse in turn, so the groups keep the order
        // of the JSON array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = SafeJson.optJsonObject(array, i);

            AiSpeechTlGroup group = AiSpeechTlGroup.parse(obj);
            tlGroups.add(group);
        }

        response.setTemplateList(tlGroups);

        return response;
    }

    public List<AiSpeechTemplate> getEnglishTemplate() {
        // Returns the items of the first group whose tag equals the fixed literal. A later group
        // with the same tag is ignored, and when no group matches, a new empty list is returned.
        for (AiSpeechTlGroup group : templateList) {
            if ("英语口头作业".equals(group.getTag())) {
                return group.getItems();
            }
        }

        return new ArrayList<>();
    }

    public List<AiSpeechTemplate> getChineseTemplate() {
        // Works the same way as getEnglishTemplate, with a different tag literal.
        for (AiSpeechTlGroup group : templateList) {
            if ("语文口头作业".equals(group.getTag())) {
                return group.getItems();
            }
        }

        return new ArrayList<>();
    }
}
