/*
 * Data class holding only a homework result, compared by that result.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult

data class HomeworkCommentMoreSpace( val homeworkResult : HomeworkResult) {
}
