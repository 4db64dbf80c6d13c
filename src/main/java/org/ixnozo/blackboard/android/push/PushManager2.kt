/*
 * init must run first. It makes this object the PushDispatcher listener and only then starts one
 * registrar, picked from the lower-cased Build.MANUFACTURER, with every maker not listed falling
 * to the else branch. Tokens come back through dispatch, which stores them on the device config
 * and then asks the server to update the device token. Push messages, opened notifications and the
 * push library's own log lines are only written to Logger2.
 */
package org.ixnozo.blackboard.android.push

import android.app.Application
import android.os.Build
import com.ixravel.commons.AppConfig
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Device
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.quadanix.basepushlib.PushDispatcher
import com.quadanix.basepushlib.PushListener
import com.quadanix.meizupush.MeizuPushRegistrar
import com.quadanix.pushlib.HmsFacade
import com.quadanix.vivopushlib.VivoPushAgent
import com.quadanix.xmpushlib.XiaomiPushFacade

/**
 * Registers the vendor push module of this phone and reports the token it gives to the server.
 */
class PushManager2 : PushListener {

    fun init(application: Application) {
        // The listener is set before the registrar starts, so dispatch is in place for whatever
        // the registrar reports.
        PushDispatcher.setPushListener(this)
        when (Build.MANUFACTURER.toLowerCase()) {
            "huawei", "honor" -> HmsFacade.fetchToken(application)
            "meizu" -> MeizuPushRegistrar.register(application)
            "vivo" -> VivoPushAgent.initPush(application)
            else -> XiaomiPushFacade.register(application)
        }
    }

    override fun dispatch(pushType: String, pushToken: String?) {
        // A null or empty token leaves the stored token untouched and sends no request.
        if (pushToken.isNullOrEmpty()) {
            return
        }
        // The token and push type are set on the device config before updateDeviceToken is called.
        AppConfig.instance.device().setPushToken(pushToken)
        AppConfig.instance.device().setPushInfo(Device.PushInfo(pushType, ""))
        ClassroomUserFacade.getInstance().updateDeviceToken()
            .subscribe(object : ValueListener.Simple<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    // Only the value callback is overridden, so an answer is just logged with the
                    // push type.
                    Logger2.logInfo("PushManager2 device token reported: $pushType")
                }
            })
    }

    override fun dispatchMessage(pushType: String, pushMsg: Any) {
        Logger2.logInfo("PushManager2 message from $pushType")
    }

    override fun dispatchContent(pushType: String, pushContent: Any) {
        Logger2.logInfo("PushManager2 notification opened from $pushType")
    }

    override fun logMessage(tag: String, message: String) {
        Logger2.logInfo("$tag: $message")
    }
}
