/*
 * Pairs a homework result with one oral item as one entry.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.OralItem

class HomeworkOralItemWrapper(val homeworkResult : HomeworkResult, val oralItem : OralItem) {
}
