/*
 * Wraps a punch result; the private type tag can be overridden at construction but not read from
 * outside.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.PunchResult

class PunchDownShellSetting(val punchResult: PunchResult,private val type:String = "PUNCH_RESULT_DETAIL_SETTING_DOWN_SHELL")
