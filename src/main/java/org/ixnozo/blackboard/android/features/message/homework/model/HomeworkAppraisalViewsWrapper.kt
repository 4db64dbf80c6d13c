/*
 * Pairs a homework result with its AppraisalViews so both travel as one item.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.AppraisalViews
import com.ixravel.logic.model.HomeworkResult

class HomeworkAppraisalViewsWrapper(val homeworkResult : HomeworkResult, val appraisalViews : AppraisalViews) {
}
