/*
 * Builds the privacy-policy prompt from the server result, or a default response whose alert is
 * off.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.http.response.PrivacyPolicyResponse;

import org.json.JSONObject;

import static com.ixravel.commons.SafeJson.optBooleanTrue;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

public class PrivacyPolicyParser2 {

    public static PrivacyPolicyResponse parsePrivacyPolicyResponse(JSONObject jsonResult) {
        PrivacyPolicyResponse privacyPolicyResponse = new PrivacyPolicyResponse();
        // alert is read with optBooleanTrue, while title, url and content use the empty-string
        // reads.
        privacyPolicyResponse.setAlert(optBooleanTrue(jsonResult, "alert"));
        privacyPolicyResponse.setTitle(optStringOrEmpty(jsonResult, "title"));
        privacyPolicyResponse.setUrl(optStringOrEmpty(jsonResult, "url"));
        privacyPolicyResponse.setContent(optStringOrEmpty(jsonResult, "content"));
        return privacyPolicyResponse;
    }

    /**
     * Only alert is set, to false; title, url and content keep PrivacyPolicyResponse's own
     * defaults.
     */
    public static PrivacyPolicyResponse defaultPrivacyPolicyResponse() {
        PrivacyPolicyResponse privacyPolicyResponse = new PrivacyPolicyResponse();
        privacyPolicyResponse.setAlert(false);
        return privacyPolicyResponse;
    }
}
