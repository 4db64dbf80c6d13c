/*
 * Wraps a punch result on its own; data-class equality compares only that result.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.PunchResult

data class CommentMoreSpace(val punchResult: PunchResult)
