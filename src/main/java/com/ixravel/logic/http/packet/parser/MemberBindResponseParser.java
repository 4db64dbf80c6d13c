/*
 * Reads a member-binding reply into a MemberBindResponse: the userId string and, when the key
 * exists, the bindChildren array converted by ListParser.toList.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.MemberBindResponse;

import org.json.JSONObject;

public class MemberBindResponseParser {

    public static MemberBindResponse parseMemberBindResponse(JSONObject obj) {
        MemberBindResponse memberBindResponse = new MemberBindResponse();

        memberBindResponse.setUserId(SafeJson.optStringOrEmpty(obj, "userId"));

        // 解析bindChildren
        if (SafeJson.hasKey(obj, "bindChildren")) {
            // Without bindChildren this setter is skipped, leaving the field as the new object
            // holds it.
            memberBindResponse.setBindChildren(ListParser.toList(
                    SafeJson.optJsonArray(obj, "bindChildren")));
        }
        return memberBindResponse;
    }
}
