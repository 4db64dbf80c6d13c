/*
 * Edits the settings of one discussion topic, taken from the serialized Message in the "message"
 * extra. The do-not-disturb and open checkboxes feed PublishSubjects that are throttled to one
 * second before TopicMessageManager sends them. End-time changes go through
 * TopicSettingsController, and the stop/reopen row asks for confirmation first. The open, end-time
 * and stop rows appear only when the current user is the topic's manager. A subscription to topic
 * changes replaces the held Topic and redraws those rows, so message and topic must be set before
 * any view or listener work.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.Topic

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.topic.chat.presenter.TopicSettingsController
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.StringHelper

class TopicSettingActivity : BaseActivity() {
    /**
     * Sends end-time changes; the other settings go to TopicMessageManager directly.
     */
    private val presenter = TopicSettingsController()
    /**
     * Carries the checkbox itself rather than its value, so the throttled sync reads isChecked
     * when it runs, after the window.
     */
    private val doNotDisturbSubject = PublishSubject.create<CheckBox>()
    private val openSubject = PublishSubject.create<CheckBox>()
    private var isManager = false
    /**
     * Set from the intent in onPrepareData; its id goes into every settings request.
     */
    private lateinit var message: Message
    /**
     * Non-null copy of message.topic, replaced whenever the change observer reports a topic with
     * the same id.
     */
    private lateinit var topic: Topic

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.chat_edit_activity)

        // The cast fails if the extra is missing or of another type. A message without a topic
        // closes the screen before any view or subscription is set up, so later code never meets
        // an unset topic.
        message = intent.getSerializableExtra("message") as Message
        if (message.topic == null) {
            finish()
            return
        }
        topic = message.topic!!
        // A topic with no manager leaves this false, so nobody sees the manager rows.
        isManager = topic.manager != null && Myself.get().userId == topic.manager.id

        initViews()

        // Throttle quick toggles before syncing the setting to the server: the first toggle is
        // sent at once and the latest state of the one-second window is sent when it ends
        addDisposable(doNotDisturbSubject.throttleLatest(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ syncDoNotDisturb(it) }))

        // Same one-second throttle as do-not-disturb: a later toggle in the window is sent when
        // the window ends, so the server receives the final state.
        addDisposable(openSubject.throttleLatest(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ syncOpen(it) }))

        val topicManager = TopicMessageManager.getInstance()
        addDisposable(topicManager.observeTopicChanges()
                .observe(object : ValueListener.ValueListenerBase<Topic>() {
                    // A change to this topic replaces the local copy and redraws the manager rows,
                    // including for non-managers, whose rows stay hidden.
                    override fun onValue(value: Topic) {
                        // Changes to other topics arrive on the same stream and are ignored.
                        if (value.id != this@TopicSettingActivity.topic.id) return
                        this@TopicSettingActivity.topic = value
                        updateStopChatView()
                    }
                }))
    }

    private fun initViews() {
        with(this as BaseActivity) {
            findViewById<TitleView>(R.id.title_view).run {
                setTitleText(R.string.discussion_settings)
                showBackBtn().setBackBtnOnClick { finish() }
            }

            // GONE removes these three rows from the layout for non-managers, so they take no
            // space.
            findViewById<RelativeLayout>(R.id.rl_chat_open).visibility = if (isManager) View.VISIBLE else View.GONE
            findViewById<RelativeLayout>(R.id.rl_chat_end_time).visibility = if (isManager) View.VISIBLE else View.GONE
            findViewById<RelativeLayout>(R.id.rl_stop_chat).visibility = if (isManager) View.VISIBLE else View.GONE

            findViewById<CheckBox>(R.id.cb_don_t_disturb).isChecked = topic.isDoNotDisturb
            // INVISIBLE keeps the hint's space, so toggling it does not shift the rows below.
            findViewById<TextView>(R.id.disturb_hint).visibility = if ((findViewById<CheckBox>(R.id.cb_don_t_disturb)).isChecked) View.VISIBLE else View.INVISIBLE

            // Only managers see the rows this fills in.
            if (isManager)
                updateStopChatView()

            findViewById<RelativeLayout>(R.id.rl_chat_open).visibility = if (isManager) View.VISIBLE else View.GONE
            findViewById<RelativeLayout>(R.id.rl_chat_end_time).visibility = if (isManager) View.VISIBLE else View.GONE
            findViewById<RelativeLayout>(R.id.rl_stop_chat).visibility = if (isManager) View.VISIBLE else View.GONE

            // Bound last so that setting the initial checked states above does not fire the
            // listeners and send the current values back to the server.
            bindListeners()
        }
    }

    /**
     * Fills the manager rows from topic. An expireTime of zero or below shows the no-limit text;
     * anything else is formatted by DateUtils.formatRelativeMonthDay. The stop row counts as
     * active when expireTime is 0 or later than now: it is blank if the topic is available,
     * otherwise it shows the closed text, and the arrow is shown. A past time shows the expired
     * text and hides the arrow.
     */
    private fun updateStopChatView() {
        with(this as BaseActivity) {
            findViewById<TextView>(R.id.tv_chat_end_time).text =
                    if (topic.expireTime <= 0) getString(R.string.no_limit_time)
                    else DateUtils.formatRelativeMonthDay(topic.expireTime)
            findViewById<CheckBox>(R.id.cb_chat_open).isChecked = topic.isOpen
            updateOpenHint(topic.isOpen)

            if (topic.expireTime == 0L || topic.expireTime > System.currentTimeMillis()) {
                findViewById<TextView>(R.id.tv_stop_chat).text =
                        if (topic.isAvailable) ""
                        else getString(R.string.chat_close)
                findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_stop_chat).setText(R.string.topic_expire)
                findViewById<ImageView>(R.id.iv_arrow).visibility = View.INVISIBLE
            }
        }
    }

    private fun bindListeners() {
        // The hint follows the box at once; the server update waits for the throttle.
        findViewById<CheckBox>(R.id.cb_don_t_disturb).setOnCheckedChangeListener { button, isChecked ->
            findViewById<TextView>(R.id.disturb_hint).visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            doNotDisturbSubject.onNext(button as CheckBox)
        }

        findViewById<CheckBox>(R.id.cb_chat_open).setOnCheckedChangeListener { button, isChecked ->
            updateOpenHint(isChecked)
            openSubject.onNext(button as CheckBox)
        }

        // Same expiry test as updateStopChatView: once expireTime has passed, taps do nothing,
        // which matches the hidden arrow.
        findViewById<RelativeLayout>(R.id.rl_stop_chat).setOnClickListener {
            if (topic.expireTime == 0L || topic.expireTime > System.currentTimeMillis()) {
                onBackground()
            }
        }

        // Tapping the end-time text opens the time picker.
        findViewById<TextView>(R.id.tv_chat_end_time).setOnClickListener {
            onForeground()
        }
    }

    /**
     * Shows the on or off text for the open state. Called both from the topic redraw and from the
     * checkbox listener.
     */
    private fun updateOpenHint(isOpen: Boolean) {
        findViewById<TextView>(R.id.tv_open_hint).text =
                getString(if (isOpen) R.string.content_result_on else R.string.content_result_off)
    }

    /**
     * Opens a bottom dialog holding a time selector for the end time. Cancel clears the limit by
     * sending 0 through presenter, the value updateStopChatView treats as no limit, and writes the
     * no-limit text right away. Save parses the selector's formatted text to milliseconds and
     * sends it only when it is not in the past, then closes the dialog. An earlier time keeps the
     * dialog open and shows an error toast.
     */
    private fun onForeground() = with(this as Activity) {
        val popWindow = ContentUtils.createBottomDialog(this)
        val leftTimeStr = this@TopicSettingActivity.getString(R.string.no_limit_time)

        PublicTimerSelectorView(this).let {
            // The starting selection uses the current hour of day.
            it.setInitSelection(true, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
            it.setLeftTime(leftTimeStr)
            it.setTitle(this@TopicSettingActivity.getString(R.string.end_time))
            it.setViewType(1)
            it.tvCancel.setOnClickListener {
                this@TopicSettingActivity.findViewById<TextView>(R.id.tv_chat_end_time).text = leftTimeStr
                presenter.updateExpireTime(0L, message)
                popWindow.dismiss()
            }

            it.tvSave.setOnClickListener { _ ->
                var time = StringHelper.parseDateText(it.formattedTime)
                if (time >= System.currentTimeMillis()) {
                    popWindow.dismiss()
                    presenter.updateExpireTime(time, message)
                } else {
                    ToastHelper.show(R.string.timing_error)
                }
            }

            popWindow.setContentView(it)
            popWindow.showAtBottom(this)
        }
    }

    /**
     * Sends only the do-not-disturb flag for this topic and message. It reads the box's state at
     * send time, so after the throttle the value sent is the latest one. The request is tracked
     * with addDisposable, and a success shows a toast naming the new state.
     */
    private fun syncDoNotDisturb(view: CheckBox) {
        if (message.topic != null) {
            val request = UpdateTopicSettingsRequest(topic.id, message.id)
            val disturb = view.isChecked
            request.isDoNotDisturb = disturb
            addDisposable(TopicMessageManager.getInstance().updateTopicSettings(request).observe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(resp: BooleanResponse?) {
                    if (resp != null && resp.isSuccessful) {
                        // The local topic is updated only after a successful response, so a failed
                        // request leaves the model holding the old value while the checkbox still
                        // shows the new one.
                        topic.isDoNotDisturb = disturb
                        ToastHelper.show(if (disturb) R.string.open_disturb else R.string.close_disturb)
                    }
                }
            }))
        }
    }

    /**
     * Sends only the open flag, the same way as syncDoNotDisturb but without a toast.
     */
    private fun syncOpen(view: CheckBox) {
        if (message.topic != null) {
            val request = UpdateTopicSettingsRequest(topic.id, message.id)
            val open = view.isChecked
            request.isOpen = open
            // Not passed to addDisposable: disposing would cancel the request, so leaving the
            // screen right after a toggle would lose it.
            TopicMessageManager.getInstance().updateTopicSettings(request).observe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                override fun onValue(resp: BooleanResponse?) {
                    // On a null or failed response topic.isOpen keeps its old value; the checkbox
                    // is not rolled back.
                    if (resp != null && resp.isSuccessful) {
                        topic.isOpen = open
                    }
                }
            })
        }
    }

    /**
     * Asks for confirmation before flipping the topic's availability: an available topic gets the
     * stop prompt, an unavailable one the reopen prompt.
     */
    private fun onBackground() {
        // The local takes the field, so availability comes from the copy kept up to date by the
        // change observer.
        val topic = this@TopicSettingActivity.topic
        val msgStr = if (topic.isAvailable) getString(R.string.stop_chat_prompt) else getString(R.string.open_chat_prompt)
        CommonDialogService.peekInstance()
                .createDialog(this@TopicSettingActivity)
                .setTitle(getString(R.string.tips_title))
                .setContent(msgStr)
                .addButton(getString(R.string.dialog_cancel), DismissDialogListener())
                .addButton(getString(R.string.dialog_confirm), object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        val request = UpdateTopicSettingsRequest(topic.id, message.id)
                        // Sends the opposite of the availability seen when the dialog opened; for
                        // example, true becomes false to stop the chat.
                        request.isAvailable = !topic.isAvailable
                        TopicMessageManager.getInstance().updateTopicSettings(request).observe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
                            override fun onValue(value: BooleanResponse?) {
                                // A null response also makes this false. Only a success closes the
                                // screen; a failure leaves it open with no message.
                                if (value?.isSuccessful == true) {
                                    this@TopicSettingActivity.finish()
                                }
                            }
                        })
                        // The dialog closes right after the request is sent, without waiting for
                        // its result.
                        dialog.dismissDialog()
                    }
                })
                .show(supportFragmentManager, "setting_stop_topic_dialog")
    }

    /**
     * Back closes the screen directly. Every key returns false, so none is reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish()
        return false
    }

    /**
     * Action for the Cancel button: closes the dialog and sends nothing.
     */
    private class DismissDialogListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismissDialog()
        }
    }
}
