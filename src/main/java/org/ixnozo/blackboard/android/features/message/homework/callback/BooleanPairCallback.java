/*
 * Start and done notices for a first and a second request, each done carrying the request uri and
 * its BooleanResponse.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.http.response.BooleanResponse;

public interface BooleanPairCallback {
	public void onFirstStart();
	public void onFirstDone(final String uri, final BooleanResponse response);
	public void onSecondStart();
	public void onSecondDone(final String uri, final BooleanResponse response);
}
