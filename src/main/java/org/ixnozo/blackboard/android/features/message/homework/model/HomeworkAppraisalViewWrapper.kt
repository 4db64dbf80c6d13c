/*
 * Pairs a homework result with one appraisal view as a single item.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.AppraisalView
import com.ixravel.logic.model.HomeworkResult

class HomeworkAppraisalViewWrapper(val homeworkResult : HomeworkResult, val appraisalView : AppraisalView) {
}
