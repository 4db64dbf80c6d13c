/*
 * Start and completion notices for one request, with its uri and BooleanResponse.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.http.response.BooleanResponse;

public interface BooleanResultCallback {
	public void onRequestStart();
	public void onRequestDone(final String uri, final BooleanResponse response);
}
