package org.ixnozo.blackboard.android.features.message.common.helper

import com.common.module.facade.base.ui.ActivityStack
import com.common.module.rx.RxBusUtils
import com.google.common.base.Optional
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PrivateChatFacade
import com.ixravel.logic.present.UpdateNewMessageModel
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment

/**
 * Keeps the private chat tab's unread badge of the main screen up to date while the main screen
 * lives: subscribed when it prepares its data, released when it is destroyed.
 */
class MessageDotsNotifier private constructor() {

    private var subscription: Action? = null

    /** The open main screen, if any. */
    fun getMainActivity(): Optional<MainActivity> =
            Optional.fromNullable(ActivityStack.getInstance().findActivity(MainActivity::class.java))

    /** Posts the unread total now and again on every new private chat message. */
    fun subscribe3() {
        release()
        subscription = PrivateChatFacade.getInstance().observeNewMessages().subscribe(object : ValueListener.ValueListenerBase<UpdateNewMessageModel>() {
            override fun onValue(value: UpdateNewMessageModel?) {
                notifyChatDots()
            }
        })
        notifyChatDots()
    }

    private fun notifyChatDots() {
        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS",
                MainFragment.TabBadge.of(3, PrivateChatFacade.getInstance().totalUnreadCount))
    }

    fun release() {
        subscription?.cancel()
        subscription = null
    }

    companion object {
        private val INSTANCE = MessageDotsNotifier()

        @JvmStatic
        fun getInstance(): MessageDotsNotifier = INSTANCE
    }
}
