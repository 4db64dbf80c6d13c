/*
 * Base single-method callback taking a task string; AudioCallback extends it.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

public interface StringCallback {
	public void onStringResult(String task);
}
