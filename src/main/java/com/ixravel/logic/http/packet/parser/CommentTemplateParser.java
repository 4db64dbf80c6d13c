/*
 * Converts comment template JSON into CommentTemplate models and reads a success flag from a
 * reply's numeric code. parseList maps each array element through parseCommentTemplate, which
 * copies four string fields.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.template.CommentTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentTemplateParser {

    private CommentTemplateParser() {

    }

    /**
     * Keeps the array's order, and an empty array yields an empty list.
     */
    public static List<CommentTemplate> parseList(JSONArray jsonArray) {
        List<CommentTemplate> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(parseCommentTemplate(SafeJson.optJsonObject(jsonArray, i)));
        }

        return list;
    }

    public static CommentTemplate parseCommentTemplate(JSONObject json) {
        CommentTemplate template = new CommentTemplate();

        template.setId(SafeJson.optStringOrEmpty(json, "id"));
        template.setCreateRole(SafeJson.optStringOrEmpty(json, "createRole"));
        template.setType(SafeJson.optStringOrEmpty(json, "type"));
        template.setComment(SafeJson.optStringOrEmpty(json, "comment"));

        return template;
    }

    public static BooleanResponse parseBooleanResponse(JSONObject json) {
        BooleanResponse response = new BooleanResponse(false);

        // The response starts unsuccessful and becomes true only when "code" is present and reads
        // as 0. For example, {"code":0} gives true, while {"code":401} or a missing key gives
        // false. The -1 fallback passed to optInt2 is not 0, so it never counts as success.
        if (SafeJson.hasKey(json, "code")) {
            response.setSuccessful(SafeJson.optInt2(json, "code", -1) == 0);
        }
        return response;
    }
}
