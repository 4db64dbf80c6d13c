/*
 * Answers method calls that arrive from Flutter on the channel bound by FlutterPageHost, sending
 * each method name to a method inherited from FlutterModuleRouter. The three query names reply
 * through result.success, and unknown names get notImplemented.
 */
package org.ixnozo.blackboard.android.support.flutter

import android.content.Context

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.ixnozo.blackboard.android.support.flutter.module.FlutterModuleRouter

class FlutterChannelHandler(context: Context, engineName: String) : FlutterModuleRouter(context, engineName), MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The other recognised names only cause side effects and never call result from this
        // method.
        when (call.method) {
            "eventStatics" -> reportStatistics(call)
            "getUserInfo" -> result.success(getUserId())
            "getCommonParams" -> result.success(getHeaders())
            "evaluateSuccessCallback" -> handleMessageEvent(call)
            "exitFlutter" -> destroyEngine()
            "showXpDialog" -> handleButtonClick(call)
            "getDrawable" -> loadImage(call, result)
            "hasTeacherClassroom" -> result.success(hasClassrooms())
            "createClassroom" -> disposeChannels()
            "addClassroom" -> resetChannels()
            else -> result.notImplemented()
        }
    }

    companion object
}
