/*
 * Wraps a punch result with a private type tag that defaults to "DIVIDER".
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.PunchResult

class PunchDividerData( val punchResult: PunchResult, private val type:String = "DIVIDER")
