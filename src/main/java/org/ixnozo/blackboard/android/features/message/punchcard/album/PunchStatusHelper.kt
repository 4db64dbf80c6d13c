/*
 * Reads a message's receipt punch-card item as a status key string and a few single facts, all as
 * companion helpers. getPunchStatusKey is the key PunchCardSubmitter uses to choose its request
 * and dialog. The other members fall back to 0, false or null when the message or its item is
 * missing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchReceipt
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.utils.DateUtils

class PunchStatusHelper {

    companion object {
        /**
         * Returns the first entry dated today, or null.
         */
        fun findPunchTask(punchTaskList: MutableList<PunchCalendarData>): PunchCalendarData? {
            return punchTaskList.find { DateUtils.isToday(it.date) }
        }

        /**
         * Checks run in the order END, LAST_DAY, HALFWAY, NEEDLESS, so an ended card with passDays
         * equal to totalDays still gives END. A null message or a missing punchCardItem gives
         * NORMAL.
         */
        fun getPunchStatusKey(message: Message?): String {
            if (message?.receipt?.punchCardItem != null) {
                val totalDays = message!!.receipt?.punchCardItem!!.totalDays
                val passDays = message!!.receipt?.punchCardItem!!.passDays
                if (message!!.punchcard.isForwardEnd || message!!.punchcard.endTime in 1 until System.currentTimeMillis() || message!!.receipt!!.punchCardItem!!.status === PunchReceipt.PunchReceiptStatus.OverPunch) {
                    return "END"
                } else if (passDays == totalDays) {
                    return "LAST_DAY"
                } else if (isHalfway(passDays, totalDays)) {
                    return "HALFWAY"
                } else if (message!!.receipt!!.punchCardItem!!.status == PunchReceipt.PunchReceiptStatus.Needless) {
                    return "NEEDLESS"
                }
            }
            return "NORMAL"
        }

        // Whether passDays is the middle day of the punch period
        private fun isHalfway(passDays: Int, totalDays: Int): Boolean {
            // Even totals: 10 days gives passDays 6. Odd totals: 7 days gives 4. The last clause
            // adds passDays 1 for a 2-day card, where the even rule already matches 2. A 2-day
            // card at day 2, like a 1-day card at day 1, is reported as LAST_DAY first by
            // getPunchStatusKey.
            if (totalDays % 2 == 0 && (totalDays / 2 + 1 == passDays))
                return true
            else if (totalDays % 2 != 0 && (totalDays + 1) / 2 == passDays) {
                return true
            } else return totalDays == 2 && passDays == 1
        }

        /**
         * Stays 0 when the message or its punch-card item is missing.
         */
        fun getPassNatureDay(message: Message?): Int {
            var day = 0;
            if (message?.receipt?.punchCardItem != null)
                day = message!!.receipt?.punchCardItem!!.passNatureDay
            return day;
        }

        /**
         * False when the item is missing, so a null message never counts as all passed.
         */
        fun isAllPassed(message: Message?): Boolean {
            if (message?.receipt?.punchCardItem != null) {
                return (message!!.receipt?.punchCardItem!!.totalDays == message!!.receipt?.punchCardItem!!.passDays)
            }
            return false
        }

        /**
         * Whether the card lets members punch missed days afterwards: it allows at least one
         * replenish day.
         */
        fun isReplenishable(message: Message?): Boolean {
            return (message?.punchcard?.replenishDays ?: 0) > 0
        }
    }

}
