/*
 * Sends activity open-state and expire-time updates through ClassroomMessageFacade and keeps each
 * subscription in one PresenterHolder, so cancelAll can release them together. A null message, or
 * a message without an activity, sends nothing. On a successful response the callbacks write the
 * new value into message.activity and post the message as a MESSAGE_UPDATE event. Only the
 * expire-time path shows toasts, for both success and failure.
 */
package org.ixnozo.blackboard.android.features.message.activity.publish

import com.common.module.a.PresenterHolder
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomMessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

class ActivityStatusManager {

    private val presenterHolder = PresenterHolder()

    /**
     * The result arrives through OpenStatusCallback, which stays silent on failure or on a null
     * response.
     */
    fun updateOpenStatus(message: Message?, isOpen: Boolean) {
        if (message != null && message.activity != null) {
            presenterHolder.addPresenters(ClassroomMessageFacade.getInstance()
                .updateActivityOpen(message.activity!!.id, isOpen)
                .subscribe(OpenStatusCallback(message, isOpen))
            )
        }
    }

    class OpenStatusCallback(private val message: Message, private val isOpen: Boolean) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(o: BooleanResponse?) {
            onResponse(o as BooleanResponse?)
        }

        fun onResponse(value: BooleanResponse?) {
            // Only a successful response counts as success here, as in the expire-time update.
            if (value != null && value.isSuccessful) {

                // The activity was checked non-null before the request was sent.
                message.activity!!.setOpen(isOpen)
                RxBusUtils.postEvent("MESSAGE_UPDATE", message)
            }
        }
    }

    fun updateExpireTime(message: Message?, expireTime: Long) {
        if (message != null && message.activity != null) {
            presenterHolder.addPresenters(ClassroomMessageFacade.getInstance()
                .updateActivityExpireTime(message.activity!!.id, expireTime)
                .subscribe(ExpireTimeCallback(message, expireTime))
            )
        }
    }

    /**
     * Releases every subscription added by the two update methods.
     */
    fun cancelAll() {
        presenterHolder.release()
    }

    class ExpireTimeCallback(private val message: Message, private val expireTime: Long) : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(o: BooleanResponse?) {
            // A null response is treated as a failure.
            if (o == null) {
                ToastUtils.show(R.string.set_up_activities_fail)
                return
            }
            onResponse(o)
        }

        fun onResponse(value: BooleanResponse) {
            // An unsuccessful response leaves expireTime unchanged and posts no event.
            if (value.isSuccessful) {
                message.activity!!.expireTime = expireTime
                ToastUtils.show(R.string.common_success)

                RxBusUtils.postEvent("MESSAGE_UPDATE", message)
            } else {
                ToastUtils.show(R.string.set_up_activities_fail)
            }
        }
    }
}
