/*
 * Pairs a punch result with one comment's data; equality compares both fields.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult

data class CommentDataWrapper(val punchResult: PunchResult, val commentData: CommentData)
