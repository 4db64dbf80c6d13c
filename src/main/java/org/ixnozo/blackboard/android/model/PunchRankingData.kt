package org.ixnozo.blackboard.android.model

import com.ixravel.logic.model.punch.PunchStatistics

/**
 * One family's line in a punch card's ranking: punched days out of the days passed (and needed),
 * the days still missing, the punched share in percent, and whether none was missed.
 */
class PunchRankingData(
    val family: PunchStatistics.PunchFamily,
    val punchedDays: Int,
    val needPunchDays: Int,
    val passDays: Int,
    val remainingDays: Int,
    val punchedProgress: Double,
    val isFullAttendance: Boolean
)
