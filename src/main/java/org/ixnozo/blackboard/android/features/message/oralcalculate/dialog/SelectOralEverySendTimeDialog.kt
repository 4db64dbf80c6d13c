/*
 * Shows a 24-hour time picker seeded from the send_time argument. On confirm, it reports that same
 * date at the chosen hour and minute.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import com.common.module.facade.base.ui.BaseDialogFragment
import java.util.Calendar

/**
 * 选择每日一练的每日发送时间（时、分）；确定后回调以打开时的日期加所选时分得到的时间戳
 */
class SelectOralEverySendTimeDialog : BaseDialogFragment() {

    interface TimeSelectedListener {
        fun onTimeSelected(selectedTime: Long)
    }

    /** A plain field, so the caller must set it again after the fragment is recreated. */
    private var listener: TimeSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        // With no arguments the picker starts from now; newInstance always puts send_time.
        calendar.timeInMillis = arguments?.getLong("send_time") ?: System.currentTimeMillis()
        // The callback keeps the calendar's date and only replaces the time. A send time of some
        // day at 07:30 with a pick of 18:05 yields that day at 18:05:00.000. The final true
        // argument selects 24-hour mode.
        return TimePickerDialog(requireContext(), TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            listener?.onTimeSelected(calendar.timeInMillis)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
    }

    companion object {
        fun newInstance(listener: TimeSelectedListener, sendTime: Long): SelectOralEverySendTimeDialog {
            return SelectOralEverySendTimeDialog().apply {
                this.listener = listener
                arguments = Bundle().apply { putLong("send_time", sendTime) }
            }
        }
    }
}
