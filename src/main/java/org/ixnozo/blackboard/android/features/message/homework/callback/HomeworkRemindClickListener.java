/*
 * A click on one remind row, passing the clicked view, its position and the remind data.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import android.view.View;

import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind;

public interface HomeworkRemindClickListener {
	public void onRemindClick(View source, int position, HomeworkRemind data);
}
