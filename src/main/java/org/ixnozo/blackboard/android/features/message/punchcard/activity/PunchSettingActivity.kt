/*
 * Shows and edits the punch-card settings of a Message passed in the launch intent. onPrepareData
 * reads the message, binds the views, registers observers on the view model's results and then
 * wires click handlers, but only when the message is the user's own. Each action (toggling open
 * state, picking a reminder time, ending the card) sends a request through the view model. On
 * success the observers write the change into message.punchcard, rebind the views and post an
 * RxBus event carrying the new value.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.WorkTime
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchSettingsViewModel
import org.ixnozo.blackboard.android.ui.dialog.TimerSelectorViewDialog
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.DateUtils

class PunchSettingActivity : BaseActivity() {
    private lateinit var message: Message
    private var timerDialog: TimerSelectorViewDialog? = null
    /**
     * Pending reminder as "HH:mm", or empty for no reminder. bindMessageViews reloads it from the
     * message, and the time dialog overwrites it before a request. On success the remindResult
     * observer copies it back into the message.
     */
    private var remindTime = ""
    /**
     * Built directly by the activity, so each activity instance has its own view model, released
     * in onDestroy.
     */
    private val viewModel = PunchSettingsViewModel()

    companion object Launcher {
        fun start(activity: Activity, message: Message) {
            val intent = Intent(activity, PunchSettingActivity::class.java)
            // The key must match the one read in onPrepareData, which reads the extra with
            // getSerializableExtra and casts it to Message.
            intent.putExtra("KEY_MSG", message)
            activity.startActivity(intent)
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_punch_setting)
        // Without the extra the screen is finished instead of shown.
        if (intent.getSerializableExtra("KEY_MSG") != null) {
            message = intent.getSerializableExtra("KEY_MSG") as Message
        } else {
            finish()
        }
        setupTitleView()
        bindMessageViews()
        setupObservers()
        // Must run after bindMessageViews, because the click handlers and the stop row read the
        // message loaded above.
        onForeground()
    }

    private fun setupObservers() {
        // By the time a response arrives the checkbox already shows the toggled value. Success
        // commits that value to the message; failure puts the checkbox back to the stored state
        // (stored false, user checks it, request fails, so the box is unchecked again).
        viewModel.toggleResult.observe(this, Observer<BooleanResponse> { response ->
            response?.let {
                if (it.isSuccessful) {
                    message.punchcard.isOpen = findViewById<CheckBox>(R.id.cb_open_state).isChecked
                    showOpenHint(findViewById<CheckBox>(R.id.cb_open_state).isChecked)
                    bindMessageViews()
                    // The posted value is the newly stored open state.
                    RxBusUtils.postEvent("PUNCH_SET_OPEN_STATE", message.punchcard.isOpen)
                } else {
                    findViewById<CheckBox>(R.id.cb_open_state).isChecked = message.punchcard.isOpen
                }
            }
        })

        // Only a successful response is acted on; the stored reminder is then replaced by the
        // value the dialog put in remindTime.
        viewModel.remindResult.observe(this, Observer<BooleanResponse> { response ->
            response?.let {
                if (it.isSuccessful) {
                    message.punchcard.remindTime = remindTime
                    bindMessageViews()
                    ToastHelper.ToastUtils.show(R.string.common_update_success)
                    RxBusUtils.postEvent("PUNCH_SET_REMIND_TIME", message.punchcard.remindTime)
                }
            }
        })

        // After ending, updateStopPunchView shows the "over" text and removes the row's click
        // handler, so the card cannot be ended a second time from this screen.
        viewModel.deleteResult.observe(this, Observer<BooleanResponse> { response ->
            response?.let {
                if (it.isSuccessful) {
                    message.punchcard.setForwardEnd(true)
                    updateStopPunchView()
                    RxBusUtils.postEvent("PUNCH_SET_END", message.punchcard.isForwardEnd)
                }
            }
        })
    }

    private fun setupTitleView() {
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.punch_card_setting)
        findViewById<TitleView>(R.id.title_view)
            .showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(view: View?) {
                    finish()
                }
            })
    }

    /**
     * Own messages get the editable checkbox with its hint and the stop row. Other messages get
     * read-only open-state text and no stop row. Both cases show the reminder, falling back to the
     * "not reminded" text when it is empty.
     */
    private fun bindMessageViews() {
        remindTime = message.punchcard.remindTime
        if (message.isFromMine) {
            findViewById<CheckBox>(R.id.cb_open_state).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_open_hint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_open_state).visibility = View.GONE
            findViewById<CheckBox>(R.id.cb_open_state).isChecked =
                message.punchcard.isOpen
            showOpenHint(message.punchcard.isOpen)
            findViewById<TextView>(R.id.tv_remind_time).text =
                if (!StringUtils.isEmpty(remindTime)) remindTime else getString(R.string.common_remind_not)
            findViewById<ImageView>(R.id.iv_remind_time).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_stop_punch).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.cb_open_state).visibility = View.GONE
            findViewById<TextView>(R.id.tv_open_hint).visibility = View.GONE
            findViewById<TextView>(R.id.tv_open_state).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_open_state).setText(
                if (message.punchcard.isOpen) R.string.msg_open_state_open else R.string.msg_open_state_close
            )
            findViewById<RelativeLayout>(R.id.rl_remind_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_remind_time).text =
                if (!StringUtils.isEmpty(remindTime)) remindTime else getString(R.string.common_remind_not)
            findViewById<ImageView>(R.id.iv_remind_time).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_stop_punch).visibility = View.GONE
        }
    }

    private fun onForeground() {
        if (message.isFromMine) {
            // The click has already flipped the checkbox, so its current checked state is the
            // value requested.
            findViewById<CheckBox>(R.id.cb_open_state).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventDispatcher.onViewClick(v)
                    viewModel.setPublished(message.punchcard.id, findViewById<CheckBox>(R.id.cb_open_state).isChecked)
                }
            })

            findViewById<RelativeLayout>(R.id.rl_remind_time).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventDispatcher.onViewClick(v)
                    onBackground()
                }
            })
            // Only own messages reach this, so the stop row is set up only where it is visible.
            updateStopPunchView()
        }
    }

    private fun showOpenHint(open: Boolean) {
        findViewById<TextView>(R.id.tv_open_hint)
            .text = getString(if (open) R.string.content_result_on else R.string.content_result_off)
    }

    /**
     * The dialog is created once and reused. The listener and texts are set again on every call,
     * so the callbacks always use the current message.
     */
    private fun onBackground() {
        if (timerDialog == null) {
            timerDialog = TimerSelectorViewDialog(this, R.style.generalDialogStyle)
        }
        timerDialog?.apply {
            setTitle(getString(R.string.punch_remind_time))
            setCancelText(resources.getString(R.string.common_remind_not))
            setListener(object : TimerSelectorViewDialog.OnTimeSelectedListener {
                override fun onTimeConfirmed(workTime: WorkTime) {
                    // Hour and minute are zero-padded, so hour 7, minute 5 becomes "07:05". The
                    // label is updated at once, before the server answers.
                    remindTime = String.format("%02d:%02d", workTime.hour, workTime.minute)
                    viewModel.setRemindTime(message.punchcard.id, remindTime)
                    this@PunchSettingActivity.findViewById<TextView>(R.id.tv_remind_time).text = remindTime
                }

                // Clears the reminder.
                override fun onTimeChanged(workTime: WorkTime) {
                    remindTime = ""
                    this@PunchSettingActivity.findViewById<TextView>(R.id.tv_remind_time).text =
                        resources.getString(R.string.common_remind_not)
                    // An empty value is what bindMessageViews treats as no reminder.
                    viewModel.setRemindTime(message.punchcard.id, "")
                }
            })
        }

        timerDialog?.apply {
            // Preselect the current reminder, or 18:00 when none is set.
            val initTime = if (remindTime.isNotBlank()) remindTime else "18:00"
            // parseHourMinute is read as [hour, minute], so the default "18:00" preselects 18 and
            // 0.
            showWithSelection(
                DateUtils.parseHourMinute(initTime)[0],
                DateUtils.parseHourMinute(initTime)[1]
            )
        }
    }

    /**
     * Three states are checked in order: ended by the user, past its end time, or still open. Only
     * the open state gets a click handler. Setting the listener to null in the first two states
     * clears a handler set by an earlier call.
     */
    private fun updateStopPunchView() {
        if (message.punchcard.isForwardEnd) {
            findViewById<TextView>(R.id.tv_stop_punch).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_stop_punch).setText(R.string.over)
            findViewById<ImageView>(R.id.iv_stop_punch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_stop_punch).setOnClickListener(null)
        } else if (message.punchcard.endTime in 1 until System.currentTimeMillis()) {
            findViewById<TextView>(R.id.tv_stop_punch).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_stop_punch).setText(R.string.punch_overdue)
            findViewById<ImageView>(R.id.iv_stop_punch).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_stop_punch).setOnClickListener(null)
        } else {
            // INVISIBLE keeps the text's space in the row, unlike GONE.
            findViewById<TextView>(R.id.tv_stop_punch).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_stop_punch).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_stop_punch).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventDispatcher.onViewClick(v)
                    showEndPunchDialog(message.punchcard.id)
                }
            })
        }
    }

    /**
     * Only the confirm button sends deleteCard; the result then arrives through the deleteResult
     * observer. The cancel button just closes the dialog.
     */
    private fun showEndPunchDialog(punchId: String) {
        CommonDialogService.peekInstance().createDialog(
            this@PunchSettingActivity
        ).setTitle(R.string.punch_end_right_now)
            .setMessage(R.string.punch_end_tips)
            .addButton(R.string.common_cancel, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                }
            })
            .addButton(R.string.confirm2, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    viewModel.deleteCard(punchId)
                    dialog.dismiss()
                }
            }).show(supportFragmentManager, "ClosePunchDialog")
    }

    override fun onDestroy() {
        // Called before super.onDestroy so the view model is released while the activity is still
        // being torn down.
        viewModel.dispose()
        super.onDestroy()
    }
}
