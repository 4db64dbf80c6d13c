/*
 * Reads the data object of an HTTP response into a clipboard Token: resource id and type, a link,
 * and a nested sharer with name, avatar and id. Unlike the other parsers here, it takes
 * HttpResponseData and extracts the JSON itself through getDataJsonObject.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.response.ClipboardToken.Token;

import org.json.JSONObject;

public class ClipboardTokenParser {

    public static Token parseClipboardToken(HttpResponseData httpResponseData) {
        JSONObject jsonObject = httpResponseData.getDataJsonObject();
        Token token = new Token();
        token.setResId(SafeJson.optStringOrEmpty(jsonObject, "resId"));
        token.setResType(SafeJson.optStringOrEmpty(jsonObject, "resType"));

        JSONObject sharerJsonObject = SafeJson.optJsonObject(jsonObject, "sharer");

        // A SharerEntity is created and attached unconditionally, with no hasKey check around the
        // "sharer" lookup.
        Token.SharerEntity sharerEntity = new Token.SharerEntity();
        sharerEntity.setName(SafeJson.optStringOrEmpty(sharerJsonObject, "name"));
        sharerEntity.setAvatar(SafeJson.optStringOrEmpty(sharerJsonObject, "avatar"));
        sharerEntity.setId(SafeJson.optStringOrEmpty(sharerJsonObject, "id"));

        token.setSharer(sharerEntity);
        token.setLink(SafeJson.optStringOrEmpty(jsonObject, "link"));
        return token;
    }

}
