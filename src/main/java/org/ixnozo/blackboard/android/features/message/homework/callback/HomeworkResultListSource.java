/*
 * Supplies the current homework results as an ArrayList.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.HomeworkResult;

import java.util.ArrayList;

public interface HomeworkResultListSource {
	
	public ArrayList<HomeworkResult> getResultList();

}
