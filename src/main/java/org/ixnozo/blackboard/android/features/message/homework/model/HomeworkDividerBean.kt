/*
 * Holds a homework result and a type string defaulting to DIVIDER.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

class HomeworkDividerBean(val homeworkResult : HomeworkResult, val type : String = "DIVIDER") {
}
