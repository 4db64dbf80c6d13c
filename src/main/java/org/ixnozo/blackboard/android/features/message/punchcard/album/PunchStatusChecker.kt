/*
 * Derives today's punch state from calendar entries and a message's punch card. The three list
 * checks each scan for entries whose date DateUtils treats as today. getPunchReceiptStatus
 * combines them with the card's end state, while getReceiptStatus uses the message receipt instead
 * of calendar data. An ended card yields OverPunch in both.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchReceipt
import org.ixnozo.blackboard.android.features.message.punchcard.model.PunchCalendarData
import org.ixnozo.blackboard.android.utils.DateUtils

object PunchStatusChecker {

    @JvmStatic
    fun hasCurrentTask(dataList: MutableList<PunchCalendarData>) : Boolean {
        // Returns true at the first entry dated today; an empty list gives false.
        dataList.forEach {
            if (DateUtils.isToday(it.date)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isCurrentTaskFinished(dataList: MutableList<PunchCalendarData>) : Boolean {
        var finished = false
        // There is no early exit, so if several entries are dated today the last one decides; with
        // none the result stays false.
        dataList.forEach {
            if (DateUtils.isToday(it.date)) {
                finished = it.isTeacherPunch
            }
        }
        return finished
    }

    @JvmStatic
    fun isCurrentTaskChecked(dataList: MutableList<PunchCalendarData>) : Boolean {
        var checked = false
        dataList.forEach {
            if (DateUtils.isToday(it.date)) {
                checked = it.isPunch
            }
        }
        return checked
    }

    @JvmStatic
    fun getReceiptStatus(message: Message) : PunchReceipt.PunchReceiptStatus {
        var status = PunchReceipt.PunchReceiptStatus.UnPunch

        val punchCard = message.punchcard
        if (punchCard != null) {
            // Starts from the receipt's own status when present, else UnPunch; the end check below
            // overrides either.
            if (message.receipt?.punchCardItem != null) {
                status = message.receipt?.punchCardItem!!.status
            }

//              打点结束时间判断
            if (punchCard.isForwardEnd || punchCard.endTime in 1 until System.currentTimeMillis()) {
                // An endTime of 0 or less never counts as ended, because the range starts at 1.
                // For example, endTime 0 with isForwardEnd false keeps the receipt status.
                status = PunchReceipt.PunchReceiptStatus.OverPunch
            }

        }
        return status
    }

    /**
     * Ignores message.receipt. An ended card gives OverPunch. Otherwise a today entry gives
     * Punched if it is teacher-punched or punched, and stays UnPunch if neither. No today entry
     * gives Needless, and a message without a punch card stays UnPunch.
     */
    @JvmStatic
    fun getPunchReceiptStatus(dataList: MutableList<PunchCalendarData>, message: Message) : PunchReceipt.PunchReceiptStatus {
        var status = PunchReceipt.PunchReceiptStatus.UnPunch

        val punchCard = message.punchcard
        if (punchCard != null) {

//              打点结束时间判断
            if (punchCard.isForwardEnd || punchCard.endTime in 1 until System.currentTimeMillis()) {
                status = PunchReceipt.PunchReceiptStatus.OverPunch
            } else {
//              看是否为当日打点
                if (hasCurrentTask(dataList)) {
                    if (isCurrentTaskFinished(dataList) || isCurrentTaskChecked(dataList)) {
                        status = PunchReceipt.PunchReceiptStatus.Punched
                    }
                } else {
                    status = PunchReceipt.PunchReceiptStatus.Needless
                }
            }

        }

        return status
    }

}
