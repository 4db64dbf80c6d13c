/*
 * Owns one Flutter engine and its method channel. Construction starts the engine at the given
 * route, binds the handler and caches the engine under engineName so FlutterRouter can launch an
 * activity on it, and dispose undoes these steps.
 */
package org.ixnozo.blackboard.android.support.flutter

import android.content.Context

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

class FlutterPageHost(
    private val context: Context,
    private val engineName: String,
    channelName: String,
    route: String,
    private var handler: MethodChannel.MethodCallHandler? = FlutterChannelHandler(context, engineName)
) {
    private var engine: FlutterEngine? = null
    private var channel: MethodChannel? = null

    init {
        engine = FlutterEngine(context)
        // The initial route has to be set before the Dart entrypoint runs, because the app reads
        // it at startup.
        engine?.navigationChannel?.setInitialRoute(route)
        engine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        channel = MethodChannel(engine!!.dartExecutor.binaryMessenger, channelName)
        channel?.setMethodCallHandler(handler)
        FlutterEngineCache.getInstance().put(engineName, engine)
    }

    fun dispose() {
        channel?.setMethodCallHandler(null)
        val engine = FlutterEngineCache.getInstance().get(engineName)
        if (engine != null) {
            engine.destroy()
        }
        FlutterEngineCache.getInstance().remove(engineName)
        handler = null
    }
}
