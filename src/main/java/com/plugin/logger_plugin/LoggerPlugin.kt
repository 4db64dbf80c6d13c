/*
 * Exposes the Logger library to Flutter over the logger_plugin method channel. Attaching to the
 * engine registers this object as the call handler and detaching removes it; each call must carry
 * a message argument, and info, warn, debug and error map to the matching Logger level.
 */
package com.plugin.logger_plugin

import com.orhanobut.logger.Logger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LoggerPlugin : FlutterPlugin, MethodCallHandler {
    
    private lateinit var channel : MethodChannel    

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "logger_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val message = call.argument<String>("message")
        // The message check comes before the method name, so a call without a message fails with
        // INVALID_ARGUMENT even when its method is unknown, instead of getting notImplemented.
        if(message != null) {
            when (call.method) {
                "info" -> Logger.i(message)
                "warn" -> Logger.w(message)
                "debug" -> Logger.d(message)
                "error" -> Logger.e(message)
                else -> {
                    result.notImplemented()
                    return
                }
            }
            result.success(null)
        } else {
            result.error("INVALID_ARGUMENT", "message is required", null)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    companion object
    
}
