package com.ixravel.crash_report_plugin

import com.tencent.bugly.crashreport.CrashReport
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** CrashReportPlugin */
class CrashReportPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Held so setUp can pass the application context to Bugly; it is null before attach and after
     * detach, and then null is passed.
     */
    private var binding: FlutterPlugin.FlutterPluginBinding? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        binding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "crash_report_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 初始化bugly
        if ("setUp" == call.method) {
            val appId = call.argument<String>("app_id")
            // The third argument turns Bugly debug mode off; a missing app_id is passed on as
            // null.
            CrashReport.initCrashReport(binding?.applicationContext, appId, false)
            result.success(0)
            return
        }
        // 崩溃上报
        if ("postException" == call.method) {
            // Reports a Flutter error as a caught exception of category 4, with message and detail
            // taken from the call; either may be null.
            CrashReport.postException(
                4,
                "Flutter Exception",
                call.argument<String>("crash_message"),
                call.argument<String>("crash_detail"),
                null
            )
            result.success(0)
            return
        }
        // Any method name other than setUp or postException is answered as not implemented.
        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unhooks the handler so no calls reach this plugin after the engine is detached.
        channel.setMethodCallHandler(null)
        this.binding = null
    }
}
