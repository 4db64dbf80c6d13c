/*
 * Also wraps a single homework result, with no added members.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

class HomeworkResultWrapper(val homeworkResult: HomeworkResult) {

}
