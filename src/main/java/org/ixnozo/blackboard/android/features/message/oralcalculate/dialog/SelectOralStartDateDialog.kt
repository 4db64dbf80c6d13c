package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import com.common.module.facade.base.ui.BaseDialogFragment
import java.util.Calendar
import org.ixnozo.blackboard.android.ui.dialog.DatePickerCompatDialog

/**
 * 选择每日一练的起始日期；打开时显示当前起始日期（未设置时为今天），确定后回调所选日期的时间戳
 */
class SelectOralStartDateDialog : BaseDialogFragment() {

    interface DateSelectedListener {
        fun onDateSelected(startDate: Long)
    }

    /** A plain field, so the caller must set it again after the fragment is recreated. */
    private var listener: DateSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        val startDate = arguments?.getLong("start_date") ?: 0L
        if (startDate > 0L) {
            calendar.timeInMillis = startDate
        }
        // Only the day changes; the time of day of the current value is kept.
        return DatePickerCompatDialog(requireContext(), 0, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar.set(year, month, day)
            listener?.onDateSelected(calendar.timeInMillis)
        }, calendar, 0, 0, 0)
    }

    companion object {
        fun newInstance(listener: DateSelectedListener, startDate: Long): SelectOralStartDateDialog {
            return SelectOralStartDateDialog().apply {
                this.listener = listener
                arguments = Bundle().apply { putLong("start_date", startDate) }
            }
        }
    }
}
