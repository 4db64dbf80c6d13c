/*
 * Wraps a punch result with a private, overridable type tag that has its own fixed default.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.PunchResult

class PunchTopShellSetting(val punchResult: PunchResult,private val type:String = "PUNCH_RESULT_DETAIL_SETTING_TOP_SHELL")
