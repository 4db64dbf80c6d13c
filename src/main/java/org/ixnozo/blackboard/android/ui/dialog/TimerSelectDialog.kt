/*
 * Shows a bottom dialog around timerSelectorView for picking a send time, with the labels chosen
 * by the "type" argument. The caller assigns the public callback, which receives the type together
 * with either an empty string on cancel or the formatted time on save. Save accepts only times
 * that parse to now or later; an earlier time shows a toast and leaves the dialog open.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_timer.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.StringHelper

class TimerSelectDialog : BaseDialogFragment() {
    /**
     * Captured in onCreate and used for the string lookups in initView.
     */
    private var context: Context? = null
    private var type = 0
    var callback: OnItemPickedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = getContext()
        val args = arguments
        if (args != null) {
            // type stays 0 when no arguments are given, which selects the first label set.
            type = args.getInt("type")
        }
    }

    override fun onStart() {
        super.onStart()
        // Throws if the fragment has no dialog.
        val window = dialog?.window!!
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        // Fully transparent, so only the inflated layout's own background is visible.
        val color = 0x00000000
        val drawable = ColorDrawable(color)
        window.setBackgroundDrawable(drawable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 引入布局并返回
        return inflater.inflate(R.layout.dialog_timer,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Both branches start the selector at the current hour; they differ only in the left-hand
        // label and the title text.
        if (type == 0) {
            timerSelectorView.setInitSelection(true, 0, Calendar.getInstance()[Calendar.HOUR_OF_DAY])
            timerSelectorView.setLeftTime(context?.getString(R.string.unlimited_time))
            timerSelectorView.setTitle(context?.getString(R.string.msg_select_time))
        } else {
            timerSelectorView.setInitSelection(true, 0, Calendar.getInstance()[Calendar.HOUR_OF_DAY])
            timerSelectorView.setLeftTime(context?.getString(R.string.not_time))
            timerSelectorView.setTitle(context?.getString(R.string.msg_add_time_send))
        }
        timerSelectorView.tvCancel.setOnClickListener {
            EventDispatcher.onViewClick(it)
            if (callback != null) {
                // An empty string tells the callback that no time was chosen.
                callback!!.onItemPicked(type, "")
            }
            onBackPressed()
        }
        timerSelectorView.tvSave.setOnClickListener {
            EventDispatcher.onViewClick(it)
            val selected: String = timerSelectorView.getFormattedTime()
            // The formatted text is converted to epoch millis and compared with the current time;
            // a value exactly equal to now is accepted.
            val millis = StringHelper.parseDateText(selected)
            if (millis >= System.currentTimeMillis()) {
                if (callback != null) {
                    callback!!.onItemPicked(type, selected)
                }
                onBackPressed()
            } else {
                ToastHelper.show(R.string.timing_error)
            }
        }
    }

    companion object
}
