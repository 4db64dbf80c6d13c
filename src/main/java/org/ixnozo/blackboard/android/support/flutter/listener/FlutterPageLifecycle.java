/*
 * Lifecycle hooks for a Flutter page: attach with a context and MethodCall, show, register a call,
 * and detach.
 */
package org.ixnozo.blackboard.android.support.flutter.listener;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;

public interface FlutterPageLifecycle {

    void attachEngine(Context context, MethodCall channel);

    void onPageShow();

    void detach();

    void registerChannel(MethodCall methodChannel);
}
