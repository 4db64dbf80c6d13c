/*
 * Supplies homework results as a List, without fixing the list type.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.HomeworkResult;

import java.util.List;

public interface HomeworkResultSource {
	
	public List<HomeworkResult> getResults();

}
