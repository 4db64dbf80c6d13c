/*
 * Holds a homework result and a type string defaulting to HOMEWORK_SETTING_DOWN_SHELL.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

class HomeworkSettingDownShellBean(val homeworkResult : HomeworkResult, val type : String = "HOMEWORK_SETTING_DOWN_SHELL") {
}
