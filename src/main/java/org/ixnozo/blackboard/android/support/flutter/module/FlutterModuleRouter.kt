/*
 * Gives the Flutter bridge one entry point that forwards each call to one of three module objects,
 * each built lazily on first use with this router's context. The router's method names differ from
 * the module methods they call, so the target in each line defines the behaviour: getHeaders
 * returns the parameter map, reportStatistics tracks an event, loadImage returns drawable bytes
 * and destroyEngine pops the engine's route.
 */
package org.ixnozo.blackboard.android.support.flutter.module

import android.content.Context
import com.ixravel.logic.facade.MessageFacade
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterPageHandler
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterPageLifecycle
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterRouteInfo

open class FlutterModuleRouter(private val context: Context, private val engineName: String) {

    private val navigationModuleListener: FlutterPageLifecycle by lazy { FlutterNavigationModuleImpl(context) }

    private val userModuleListener: FlutterRouteInfo by lazy { FlutterUserModuleImpl(context) }

    private val miscModuleListener: FlutterPageHandler by lazy { FlutterMiscModuleImpl(context) }

    open fun getHeaders() = miscModuleListener.pageParams

    /**
     * Pops the route of the engine cached under engineName, if any, and then starts
     * NewClassAddActivity. resetChannels keeps the same order but starts ClassJoinActivity1
     * instead, which needs an Activity context.
     */
    open fun disposeChannels() {
        FlutterEngineCache.getInstance().get(engineName)?.let { engine ->
            engine.navigationChannel?.popRoute()
        }
        navigationModuleListener.onPageShow()
    }

    open fun resetChannels() {
        FlutterEngineCache.getInstance().get(engineName)?.let { engine ->
            engine.navigationChannel?.popRoute()
        }
        navigationModuleListener.detach()
    }

    open fun getUserId() = userModuleListener.getRouteName()

    open fun hasClassrooms() = userModuleListener.isModal()

    open fun reportStatistics(call: MethodCall) = miscModuleListener.setMethodChannel(call)

    open fun loadImage(call: MethodCall, result: MethodChannel.Result) = miscModuleListener.handleMethodCall(context, call, result)

    open fun destroyEngine() = miscModuleListener.setRouteName(engineName)

    open fun handleButtonClick(call: MethodCall) = navigationModuleListener.attachEngine(context, call)

    /**
     * Posts the call on the bus before routing. messageId is passed as requestId and userId as
     * creatorName, and missing arguments go on as null.
     */
    open fun handleMessageEvent(call: MethodCall){
        navigationModuleListener.registerChannel(call)
        val msgType: String? = call.argument<String>("type")
        val requestId: String? = call.argument<String>("messageId")
        val recordId: String? = call.argument<String>("recordId")
        val creatorName: String? = call.argument<String>("userId")
        val classId: String? = call.argument<String>("classroomId")
        MessageFacade.getInstance().routeMessageCategory(msgType, creatorName, recordId, requestId, classId)
    }
}
