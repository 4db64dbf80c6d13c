/*
 * Copies the mobile value and the isAgree flag from the given JSON object into a new
 * PrivacyPolicyCache.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.model.PrivacyPolicyCache;

import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.optBoolean;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

public class PrivacyPolicyParser {

    public static PrivacyPolicyCache parsePrivacyPolicyCache(JSONObject errorJson) {
        PrivacyPolicyCache privacyPolicyCache = new PrivacyPolicyCache();
        privacyPolicyCache.setMobile(optStringOrEmpty(errorJson, "mobile"));
        // isAgree is read without an explicit fallback argument, unlike the boolean reads
        // elsewhere in these parsers that pass false.
        boolean isAgree = optBoolean(errorJson, "isAgree");
        privacyPolicyCache.setAgree(isAgree);
        return privacyPolicyCache;
    }
}
