/*
 * Wraps a homework result with a type tag; the result can be read from outside but reassigned only
 * within the class.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

class HomeworkSetting(homeworkResult: HomeworkResult, val type: String = "HOMEWORK_SETTING_TOP_SHELL") {
    var homeworkResult: HomeworkResult = homeworkResult
        private set
}
