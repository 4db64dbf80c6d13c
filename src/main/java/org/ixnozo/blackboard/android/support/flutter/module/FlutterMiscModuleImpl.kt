/*
 * Supplies Flutter pages with native data and services: a map of server, device, login token and
 * skin values, statistic events for page buttons, drawable images as PNG bytes, and popping the
 * route of a cached engine. Each method reads app-wide singletons or the incoming call at the time
 * it runs, and nothing is kept between calls.
 */
package org.ixnozo.blackboard.android.support.flutter.module

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.common.module.skin.Skin
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.StringUtils
import com.ixravel.core.network.HttpServerConfig
import com.ixravel.logic.entity.Device
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.statistics.StatisticTracker
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterPageHandler
import java.io.Serializable
import java.net.URLEncoder

open class FlutterMiscModuleImpl(private val context: Context) :
    FlutterPageHandler {
    ///定义参数信息
    override fun getPageParams(): Map<String, Any?> {
            val map = HashMap<String, Any>()
            val environment = DeviceDependence.current.environment

            val env: String = when (environment) {
                HttpServerConfig.Environment.DEBUG -> ""
                HttpServerConfig.Environment.RELEASE -> ""
                HttpServerConfig.Environment.PRE -> ""
                else -> ""
            }
            map["environment"] = env
            val serverConfig = DeviceDependence.current.serverConfig
            val baseUrl = serverConfig.serviceUrlRoot
            map["baseUrl"] = baseUrl
            val device: Device = DeviceDependence.current.device
            val deviceToken = device.deviceUuid
            map["deviceToken"] = deviceToken
            val appVersion: String = device.appVersion
            var phoneModel = device.phoneModel
            var osVersion = device.osVersion
            // Model and OS version are URL-encoded only on Android devices, so reserved characters
            // such as spaces reach Flutter encoded; other device types pass them raw.
            if (DeviceDependence.current.deviceType === Device.Type.ANDROID) {
                phoneModel = URLEncoder.encode(DeviceDependence.current.device.phoneModel)
                osVersion = URLEncoder.encode(DeviceDependence.current.device.osVersion)
            }

            //应用版本
            map["app-version"] = appVersion
            //手机型号
            if (!com.ixravel.commons.StringUtils.isEmpty(phoneModel)) {
                map["device-model"] = phoneModel
            }
            //系统版本
            if (!com.ixravel.commons.StringUtils.isEmpty(osVersion)) {
                map["os-version"] = osVersion
            }
            var deviceUuid: String = osVersion
            if (!com.ixravel.commons.StringUtils.isEmpty(DeviceDependence.current.device.deviceUuid)) {
                deviceUuid = DeviceDependence.current.device.deviceUuid
            }
            map["device-uuid"] = deviceUuid
            //用户Token
            val myself = Myself.get()
            // The user token goes under the X-User-Id key, and only when it is non-empty, so a
            // logged-out session has no such key.
            if (!com.ixravel.commons.StringUtils.isEmpty(myself.token)) {
                map["X-User-Id"] = Myself.get().token
            }
            map[""] = DeviceDependence.current.device.type.getName()
            map["device-type"] = DeviceDependence.current.deviceType.getName()
            map["idfa"] = device.idfa

            //Auth token
            val authTokens = Myself.get().tokens

            val accessToken = authTokens.accessToken
            map["access-token"] = accessToken
            val accessTokenExpire = authTokens.accessTokenExpire
            map["access-token-expire"] = accessTokenExpire
            val refreshToken = authTokens.refreshToken
            map["refresh-token"] = refreshToken
            val refreshTokenExpire = authTokens.refreshTokenExpire
            map["refresh-token-expire"] = refreshTokenExpire
            val refreshAfter = authTokens.refreshAfter
            map["refresh-after"] = refreshAfter

            val skin: Skin = Skin.get()
            val isWhite = skin.isWhiteSkin
            map["is_white_skin"] = isWhite

            return map
        }

    /**
     * Reports one statistic event from the call's arguments. A missing pageId becomes 0, a missing
     * buttonKey, path or desc becomes an empty string, and a missing actionType becomes -1.
     */
    override fun setMethodChannel(call: MethodCall) {
        val pageId = call.argument<Int>("pageId") ?: 0
        var buttonKey = call.argument<String>("buttonKey")
        if (buttonKey == null) {
            buttonKey = ""
        }
        var path: String? = call.argument<String>("path")
        path = path ?: ""
        var desc = ""
        val descStr: String? = call.argument<String>("desc")
        if (descStr != null) {//描述信息不是必填
            desc = descStr
        }
        val actionTypeInt = call.argument<Int>("actionType") ?: -1//不传的话就是-1
        // Nothing is tracked without a non-zero pageId and a non-empty buttonKey. A positive
        // actionType gives an action event, and anything else gives a click event: pageId 12,
        // buttonKey share and no actionType gives -1 and so trackClickEvent, and actionType 0 does
        // the same.
        if (pageId != 0 && StringUtils.isNotEmpty(buttonKey)) {
            if (actionTypeInt > 0) {
                StatisticTracker.trackActionEvent(
                    pageId,
                    path,
                    desc,
                    buttonKey,
                    actionTypeInt
                )
            } else {
                StatisticTracker.trackClickEvent(pageId, path, desc, buttonKey)
            }
        }
    }


    /**
     * Answers with the PNG bytes of the drawable named by imageName. It answers with an empty
     * string when the name is missing or empty, when the resource does not decode or when
     * compression fails.
     */
    override fun handleMethodCall(context: Context, call: MethodCall, result: MethodChannel.Result) {
        var imageName = call.argument<String>("imageName")
        if (imageName == null) {
            imageName = ""
        }
        if (StringUtils.isEmpty(imageName)) {
            result.success("")
            return
        }

        // The lookup is by name at run time and yields 0 when this package has no drawable of that
        // name.
        val id = context.resources.getIdentifier(
            imageName,
            "drawable", context.packageName
        )
        val bitmap = BitmapFactory.decodeResource(context.resources, id)
        val baos = java.io.ByteArrayOutputStream()
        // PNG is lossless, so quality 100 has no effect; the Serializable casts give both branches
        // one common type.
        result.success(
            if (bitmap != null && bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    baos
                )
            ) baos.toByteArray() as Serializable else ("" as Serializable)
        )

    }

    /**
     * Pops the top route of the engine cached under engineName; if none is cached, nothing
     * happens.
     */
    override fun setRouteName(engineName: String) {
        FlutterEngineCache.getInstance().get(engineName)?.let { engine ->
            engine.navigationChannel?.popRoute()
        }
    }
}
