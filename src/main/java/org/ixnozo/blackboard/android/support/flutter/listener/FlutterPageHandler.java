/*
 * Contract for a Flutter page that supplies its parameters, takes a route name and a MethodCall,
 * and answers method calls through a MethodChannel.Result.
 */
package org.ixnozo.blackboard.android.support.flutter.listener;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public interface FlutterPageHandler {

    Map<String, Object> getPageParams();

    void setMethodChannel(MethodCall methodChannel);

    void handleMethodCall(Context context, MethodCall methodChannel, MethodChannel.Result result);

    void setRouteName(String routeName);

}
