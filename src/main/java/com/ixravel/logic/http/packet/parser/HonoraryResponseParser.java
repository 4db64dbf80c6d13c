/*
 * Turns a JSON object into a HonoraryResponse: the alert flag, the ident, content and image
 * strings, and a list of buttons, each built by ButtonParser.parseButton. createDefaultResponse
 * gives a response with only alert set to false, for callers that have no JSON to parse.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.Button;
import com.ixravel.logic.http.response.HonoraryResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 解析 荣誉推荐信
 */

public class HonoraryResponseParser {

    public static HonoraryResponse parseHonoraryResponse(JSONObject obj) {
        HonoraryResponse honorary = new HonoraryResponse();
        honorary.setAlert(SafeJson.optBoolean(obj, "alert"));
        honorary.setIdent(SafeJson.optStringOrEmpty(obj, "ident"));
        honorary.setContent(SafeJson.optStringOrEmpty(obj, "content"));
        honorary.setImage(SafeJson.optStringOrEmpty(obj, "image"));

        //解析按钮
        JSONArray buttons = SafeJson.optJsonArray(obj, "buttons");
        // The list gets one button per array element in array order; an empty array yields an
        // empty list, so buttons is set rather than left unset.
        int count = buttons.length();
        List<Button> list = new ArrayList<>();
        JSONObject jsonObject = null;
        for (int i = 0; i < count; i++) {
            jsonObject = SafeJson.optJsonObject(buttons, i);
            Button clazz = ButtonParser.parseButton(jsonObject);
            list.add(clazz);
        }

        honorary.setButtons(list);

        return honorary;
    }

    //创建一个默认响应, alert 为 false
    public static HonoraryResponse createDefaultResponse() {
        HonoraryResponse honorary = new HonoraryResponse();
        honorary.setAlert(false);
        return honorary;
    }
}
