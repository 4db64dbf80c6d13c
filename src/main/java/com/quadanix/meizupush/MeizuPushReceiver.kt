/*
 * Receives Meizu push SDK callbacks and relays results to PushDispatcher under the vendor name
 * MEIZU. Only the register status, unregister status and notification clicks are acted on, and the
 * other callbacks are empty. The token comes from onRegisterStatus, not from onRegister.
 */
package com.quadanix.meizupush

import android.content.Context
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import com.quadanix.basepushlib.PushDispatcher

class MeizuPushReceiver : MzPushMessageReceiver() {
    private val TAG: String = "MeizuPushReceiver"

    override fun onRegister(context: Context?, pushId: String?) {

    }

    override fun onUnRegister(context: Context?, success: Boolean) {

    }

    override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {

    }

    override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {
        // A null status or null push id is reported as an empty token, so the listener still
        // learns that registration finished.
        val token = if (registerStatus?.pushId == null) {
            ""
        } else {
            registerStatus.pushId
        }
        PushDispatcher.dispatch("MEIZU", token)
        PushDispatcher.logInfo(TAG, "onRegisterStatus -- ${registerStatus?.pushId}")
    }

    override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {
        PushDispatcher.logInfo(
            TAG,
            "onUnRegisterStatus -- isUnRegisterSuccess : ${unRegisterStatus?.isUnRegisterSuccess}"
        )
    }

    override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {

    }

    override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {

    }

    override fun onNotificationClicked(context: Context, mzPushMessage: MzPushMessage) {
        PushDispatcher.logInfo(TAG, mzPushMessage.toString())
        // The whole message object is passed on, which leaves the listener to read its fields.
        PushDispatcher.dispatchContent("MEIZU", mzPushMessage)
    }
}
