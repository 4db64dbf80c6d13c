package org.ixnozo.blackboard.android.support.flutter.listener;

import android.content.Context;

import io.flutter.plugin.common.h;
import io.flutter.plugin.common.i;

import java.util.Map;

/**
 * Supplies a Flutter page's start parameters and answers calls that arrive on its method channel.
 */
public interface FlutterPageHandler {

    Map<String, Object> getPageParams();

    void setMethodChannel(h methodChannel);

    void handleMethodCall(Context context, h methodChannel, i.d result);

    void setRouteName(String routeName);

}
