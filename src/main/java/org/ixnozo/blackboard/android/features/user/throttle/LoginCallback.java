/*
 * Declares start, completion and failure hooks, failure receiving the Throwable.
 */
package org.ixnozo.blackboard.android.features.user.throttle;

public interface LoginCallback {
	void onComplete();

	void onStart();

	void onFailure(Throwable e);
}
