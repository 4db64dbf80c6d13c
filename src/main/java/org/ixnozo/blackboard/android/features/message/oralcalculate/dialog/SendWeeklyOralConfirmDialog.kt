/*
 * An alert dialog that shows the weekly practice's deadline. On confirm, it hands the practice
 * given to newInstance back to the listener; cancel, with a null listener, only closes it.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.common.module.facade.base.ui.BaseDialogFragment
import com.ixravel.logic.model.oralcalculation.OralCalculation
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 布置每周练习前的确认：显示截止时间，确定后把要发布的练习交回调用方
 */
class SendWeeklyOralConfirmDialog : BaseDialogFragment() {

    interface ConfirmListener {
        fun onConfirm(oralCalc: OralCalculation?)
    }

    /** Plain fields, so the caller must set them again after the fragment is recreated. */
    private var listener: ConfirmListener? = null
    private var oralCalculation: OralCalculation? = null
    /**
     * Milliseconds, formatted as yyyy-MM-dd HH:mm in the message; it stays 0 until newInstance
     * sets it.
     */
    private var endTime: Long = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.release_weekly_oral_calculate)
            .setMessage(getString(R.string.oral_calculate_deadline_time, DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm")))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ -> listener?.onConfirm(oralCalculation) }
            .create()
    }

    companion object {
        /**
         * The only place the three fields are filled; a dialog built another way shows a 0
         * deadline and confirms with a null practice.
         */
        fun newInstance(oralCalculation: OralCalculation, endTime: Long, listener: ConfirmListener): SendWeeklyOralConfirmDialog {
            return SendWeeklyOralConfirmDialog().apply {
                this.oralCalculation = oralCalculation
                this.endTime = endTime
                this.listener = listener
            }
        }
    }
}
