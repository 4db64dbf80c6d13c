/*
 * Callback for a request with a BooleanResponse result: start and end hooks, plus success or
 * failure keyed by id.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.http.response.BooleanResponse;

public interface BooleanResultListener {
    void onRequestStart();
    void onSuccess(String id, BooleanResponse result);
    void onRequestEnd();
    void onFailure(String id, BooleanResponse result);
}
