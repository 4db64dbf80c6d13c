/*
 * Wraps a single homework result with no other state or behavior.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

class HomeworkResultBean(val homeworkResult: HomeworkResult) {

}
