/*
 * Fetches the customer-service users and opens a private chat with the first one from the given
 * activity. The subscription is kept in a PresenterHolder, and cancelRequests releases that
 * holder.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.app.Activity
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.User
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity

/**
 * A registration notice is pushed to newly registered users; tapping it opens a private chat with
 * the first customer-service user.
 */
class RegistrationNoticeHelper {
    private val presenterHolder = PresenterHolder()

    fun open(activity: Activity) {
        presenterHolder.addPresenters(MiscFacade.getInstance().fetchCustomerService()
            .subscribe(object : ValueListener.ValueListenerBase<List<User>>() {
                override fun onValue(users: List<User>?) {
                    // A null or empty list opens nothing. The finishing check stops a chat from
                    // starting on an activity that began closing before the slow fetch returned.
                    if (!users.isNullOrEmpty() && !activity.isFinishing) {
                        PrivateChatRoomActivity.start(activity, users[0])
                    }
                }
            }))
    }

    fun cancelRequests() {
        presenterHolder.release()
    }
}
