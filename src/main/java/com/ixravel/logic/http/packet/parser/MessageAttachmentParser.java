/*
 * Converts attachment JSON into MessageAttachment models. parseAttachment handles one object, and
 * parseAttachments calls it for each array element in order. Each attachment keeps its id after
 * UrlAdapter conversion, its name and MIME type, and a string map built from the "attrs" object.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.MessageAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAttachmentParser {

    public static List<MessageAttachment> parseAttachments(JSONArray array) {
        List<MessageAttachment> messageAttachments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject messageAttachmentObj = SafeJson.optJsonObject(array, i);
            messageAttachments.add(MessageAttachmentParser.parseAttachment(messageAttachmentObj));
        }

        return messageAttachments;
    }

    public static MessageAttachment parseAttachment(JSONObject obj) {
        MessageAttachment messageAttachment = new MessageAttachment();
        messageAttachment.setId(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(obj, "id")));
        messageAttachment.setName(SafeJson.optStringOrEmpty(obj, "name"));
        messageAttachment.setMimeType(SafeJson.optStringOrEmpty(obj, "mimeType"));
        Map<String, String> attrs = new HashMap<>();
        JSONObject attrObj = SafeJson.optJsonObject(obj, "attrs");
        // Every key of attrs is copied with optString, so a non-string value becomes its string
        // form; for example the number 3 is stored as "3". The map is set in every case and stays
        // empty when attrs has no keys.
        Iterator<String> keys = attrObj.keys();
        if (keys != null) {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = attrObj.optString(key);
                attrs.put(key, value);
            }
        }
        messageAttachment.setAttrs(attrs);
        return messageAttachment;
    }

}
