/*
 * Sends topic setting changes (end time, do-not-disturb, open) through TopicMessageManager and, on
 * a successful response, writes the new value into the local Message's topic and shows a toast.
 * Each update method builds an UpdateTopicSettingsRequest from the topic id and message id and
 * sets one field. It then subscribes a callback for that setting and keeps the subscription in a
 * PresenterHolder. Nothing is sent when the message or its topic is null.
 */
package org.ixnozo.blackboard.android.features.message.topic.chat.presenter

import android.widget.CheckBox
import com.common.module.a.PresenterHolder
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.TopicMessageManager
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

class TopicSettingsController {
    /**
     * Collects every subscription made by the update methods through addPresenters.
     */
    private val subscriptions: PresenterHolder = PresenterHolder()

    /**
     * The end time is carried into the callback, so the local topic changes only after the server
     * reports success.
     */
    fun updateExpireTime(endTime: Long, message: Message?) {
        if (message == null) {
            return
        }
        // The request stays null when there is no topic, which triggers the early return below.
        var request: UpdateTopicSettingsRequest? = null
        if (message.topic != null) {
            request = UpdateTopicSettingsRequest(message.topic!!.id, message.id)
        }
        if (request == null) {
            return
        }
        request.expireTime = endTime
        subscriptions.addPresenters(
            TopicMessageManager.getInstance().updateTopicSettings(request).subscribe(
                ExpireTimeCallback(message, endTime)
            )
        )
    }

    /**
     * The checkbox state is read when the request is built, and the local flag is set from that
     * value once a successful response arrives.
     */
    fun updateDoNotDisturb(view: CheckBox, message: Message?) {
        if (message?.topic != null) {
            val request = UpdateTopicSettingsRequest(message.topic!!.id, message.id)
            // The checkbox is read once here, so toggling it again before the response arrives
            // does not change what the callback writes.
            val checked = view.isChecked
            request.isDoNotDisturb = checked
            subscriptions.addPresenters(
                TopicMessageManager.getInstance().updateTopicSettings(request).subscribe(
                    DoNotDisturbCallback(message, checked)
                )
            )
        }
    }

    /**
     * Follows the same steps as updateDoNotDisturb, for the open flag.
     */
    fun updateOpen(view: CheckBox, message: Message?) {
        if (message?.topic != null) {
            val request = UpdateTopicSettingsRequest(message.topic!!.id, message.id)
            val checked = view.isChecked
            request.isOpen = checked
            subscriptions.addPresenters(
                TopicMessageManager.getInstance().updateTopicSettings(request).subscribe(
                    OpenSettingCallback(message, checked)
                )
            )
        }
    }

    /**
     * Writes the new end time only when the response is successful, like the other two
     * callbacks.
     */
    private class ExpireTimeCallback(private val message: Message, private val endTime: Long) :
        ValueListenerBase<BooleanResponse>() {
        override fun onValue(response: BooleanResponse?) {
            handleResult(response)
        }

        /**
         * Both a null response and an unsuccessful one leave the local end time unchanged, and no
         * toast is shown.
         */
        fun handleResult(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                message.topic?.expireTime = endTime
                ToastHelper.show(R.string.msg_end_time_set_success)
            }
        }
    }

    private class DoNotDisturbCallback(private val message: Message, private val isChecked: Boolean) :
        ValueListenerBase<BooleanResponse>() {
        override fun onValue(response: BooleanResponse?) {
            handleResult(response)
        }

        /**
         * Only a non-null response that reports success counts here.
         */
        fun handleResult(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                // The topic was non-null when the request was built, and this relies on it still
                // being set.
                message.topic!!.isDoNotDisturb = isChecked
                // The toast text depends on whether the mode was turned on or off.
                ToastHelper.show(if (isChecked) R.string.open_disturb else R.string.close_disturb)
            }
        }
    }

    private class OpenSettingCallback(private val message: Message, private val isChecked: Boolean) :
        ValueListenerBase<BooleanResponse>() {
        override fun onValue(response: BooleanResponse?) {
            handleResult(response)
        }

        /**
         * Only a non-null response that reports success counts here.
         */
        fun handleResult(response: BooleanResponse?) {
            if (response != null && response.isSuccessful) {
                // Relies on the same topic check as updateOpen made before sending.
                message.topic!!.isOpen = isChecked
                ToastHelper.show(R.string.topic_open_set_success)
            }
        }
    }
}
