/*
 * Builds a request string from an exam type, ymsgIds and a local flag; it may throw JSONException.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox;

import org.json.JSONException;

public interface EvalRequester {
    String buildRequest(String examType, String ymsgIds, boolean isLocal) throws JSONException;
}
