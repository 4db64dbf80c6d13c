/*
 * Notified when a remind load starts and when its HomeworkRemind result arrives.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind;

public interface HomeworkRemindCallback {
	public void onRemindStart();
	public void onRemindLoaded(HomeworkRemind response);
}
