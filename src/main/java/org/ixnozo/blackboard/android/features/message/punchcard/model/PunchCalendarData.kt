/*
 * One calendar day for a task; only taskId and date are required, flags default to false and
 * counts to 0.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

data class PunchCalendarData(
        val taskId: String,
        val date: Long,
        val isPunch:Boolean = false,
        val isReplenish:Boolean = false,
        val completedFamilies:Int = 0,
        val receiveFamilies: Int = 0,
        val isTeacherPunch: Boolean = false
)
